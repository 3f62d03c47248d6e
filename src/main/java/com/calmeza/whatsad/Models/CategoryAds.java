/*
 * Mutable bean holding one ad listing's values, read and written only through getter/setter pairs
 * that store and return values unchanged with no checks. Ids, price and most details are kept as
 * Strings, while counts and sizes use int or float. Fields never set stay null for objects and 0
 * or 0.0f for numbers, so a caller cannot tell an unset number from a real zero.
 */
package com.calmeza.whatsad.Models;

import java.util.ArrayList;

public class CategoryAds {



    private String title;
    /**
     * Both Strings start as null; user_id is set separately from sellername and nothing keeps the
     * two consistent.
     */
    private String sellername,user_id;
    private String city_id;
    /**
     * Kept as text, so any string, including an empty one or one with currency symbols, is stored
     * as given with no numeric check.
     */
    private String price;
    /**
     * setImage keeps the caller's list reference rather than a copy, so changes made through the
     * caller's list or through getImage are seen by both; it is null until set.
     */
    private ArrayList<String> image;
    private String discription;
    private String ad_id;
    private String category_id;
    /**
     * All four are Strings stored verbatim; a year or age is never parsed here, so non-numeric
     * text is accepted.
     */
    private String breed,age,year,fuel;
    private String sub_childcategory_id;
    private String sub_category_id;
    private String main_cat_name;
    private String jobtype;
    private String online;
    /**
     * sallery1 and sallery2 are set and read separately; nothing here checks that both are present
     * or compares them.
     */
    private String sallery1;
    /**
     * Both floats default to 0.0f, so an ad that never sets them reads back the same as one set to
     * zero.
     */
    private float sq_feet;
    private float km_drive;
    private String salleryPeriode;
    private String sallery2;
    private String nearest_area;
    /**
     * These ints default to 0 and their setters accept any value, negatives included.
     */
    private int status,no_rooms,furnished;
    private String posttype;
    private String  province_id;
    private String created,updated;
    private String sellerCotact;
    /**
     * Coordinates are held as Strings; any conversion to numbers is left to callers, so malformed
     * text is not caught here.
     */
    private String latitude,longi;
    private String seller_firebase_id;
    private String Video_Url;


    /**
     * Changed only through setView_count, which replaces the value outright, so raising the count
     * means reading it, adding, and setting it back.
     */
    private int view_count;


    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnline() {
        return online;
    }


    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_id() {
        return ad_id;
    }
    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }
    public String getMain_cat_name() {
        return main_cat_name;
    }
    public void setMain_cat_name(String main_cat_name) {
        this.main_cat_name = main_cat_name;
    }
    public String getJobtype() {
        return jobtype;
    }
    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }


    public String getSub_category_id() {
        return sub_category_id;
    }
    public void setImage(ArrayList<String> image) {
        this.image = image;
    }
    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this ad's
     * list.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    public void setSub_childcategory_id(String sub_childcategory_id) {
        this.sub_childcategory_id = sub_childcategory_id;
    }
    public String getSub_childcategory_id() {
        return sub_childcategory_id;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getPrice() {
        return price;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }
    public String getDiscription() {
        return discription;
    }

    public void setSellername(String sellername) {
        this.sellername = sellername;
    }
    public String getSellername() {
        return sellername;
    }

    public void setSellerCotact(String sellerCotact) {
        this.sellerCotact = sellerCotact;
    }
    public String getSellerCotact() {
        return sellerCotact;
    }

    public void setYear(String year) {
        this.year = year;
    }
    public String getYear() {
        return year;
    }
    public void setBreed(String breed) {
        this.breed = breed;
    }
    public String getBreed() {
        return breed;
    }
    public void setAge(String age) {
        this.age = age;
    }
    public String getAge() {
        return age;
    }

    public void setSallery1(String sallery1) {
        this.sallery1 = sallery1;
    }
    public String getSallery1() {
        return sallery1;
    }
    public void setSallery2(String sallery2) {
        this.sallery2 = sallery2;
    }
    public String getSallery2() {
        return sallery2;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getFuel() {
        return fuel;
    }



    public void setNearest_area(String nearest_area) {
        this.nearest_area = nearest_area;
    }
    public String getNearest_area() {
        return nearest_area;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getUser_id() {
        return user_id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int; 0 is both the default and a value a caller may set, so it does not mark an
     * unset status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }


    public String getPosttype() {
        return posttype;
    }

    public void setPosttype(String posttype) {
        this.posttype = posttype;
    }

    public String getSalleryPeriode() {
        return salleryPeriode;
    }

    public void setSalleryPeriode(String salleryPeriode) {
        this.salleryPeriode = salleryPeriode;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getNo_rooms() {
        return no_rooms;
    }

    public void setNo_rooms(int no_rooms) {
        this.no_rooms = no_rooms;
    }

    public int getFurnished() {
        return furnished;
    }

    public void setFurnished(int furnished) {
        this.furnished = furnished;
    }

    public float getKm_drive() {
        return km_drive;
    }

    public void setKm_drive(float km_drive) {
        this.km_drive = km_drive;
    }

    public float getSq_feet() {
        return sq_feet;
    }

    public void setSq_feet(float sq_feet) {
        this.sq_feet = sq_feet;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public void setSeller_Firebase_id(String seller_firebase_id){this.seller_firebase_id = seller_firebase_id;
    }

    public String getSeller_Firebase_id()
    {
        return seller_firebase_id;
    }

    public String getVideo_Url() {
        return Video_Url;
    }

    /**
     * The parameter differs from the field only in letter case, so the bare assignment reaches the
     * field without this.
     */
    public void setVideo_Url(String video_Url) {
        Video_Url = video_Url;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Stored as the given String with no date parsing or format check.
     */
    public void setCreated(String created) {
        this.created = created;
    }
}
