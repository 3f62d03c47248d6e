/*
 * Adapter that shows a list of ads as rows with an image, a title, a price and a posting label,
 * and lets the user narrow the list by title through its filter. The constructor reads the login
 * preferences and preloads an interstitial ad. For a logged-in user it also registers the
 * messaging token. getView builds each row and wires two click paths. A tap on the row opens the
 * ad's details, records a view on the server and may show the interstitial, while a tap on the
 * chat icon opens either the seller's buyer list or a buyer chat. The filter swaps the list that
 * getCount, getItem and getView read, and keeps the full list for later searches.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calmeza.whatsad.ChatModel.BuyersList;
import com.calmeza.whatsad.Models.CategoryAds;
import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Pojo.Pojo_Universal;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomSearchList extends ArrayAdapter implements Filterable{
    private LayoutInflater layoutInflater;
    private String sender_firebase_id;
    private String currentloginname;
    /**
     * List the rows are drawn from; the filter replaces it with each search result, and getCount,
     * getItem and getView all read it rather than the base adapter's own storage.
     */
    private ArrayList<CategoryAds> arrayList;
    /**
     * Full list given to the constructor; every search filters this list, so a shorter query
     * widens the result again instead of narrowing the last result.
     */
    private ArrayList<CategoryAds> temp;
    private Context myContext;
    SharedPreferences loginPrefs;
    SharedPreferences hidePrefs;
    private String result_url = "";
    AdImageLoader imageLoader;
    private String stream = null;
    InterstitialAd interstitialAd;
    private ItemFilter mFilter;
    /**
     * Per-row scratch values: cityName, cityIndex, daysSinceCreated, monthName and dayOfMonth are
     * overwritten by each getView call and only hold the values of the last row drawn.
     */
    String cityName;
    int cityIndex;
    long daysSinceCreated;
    String monthName;
    String dayOfMonth;
    AdRequest adRequest ;
    /**
     * Set on each row tap just before addViewCount, which reads this field instead of taking a
     * parameter.
     */
    String adId;
    /**
     * Read from the login preferences on each getView and checked at click time by the chat icon;
     * an empty value means no user is logged in.
     */
    String userId;
    public CustomSearchList( Context context, int textViewResourceId,ArrayList<CategoryAds> arrayList) {
        super(context, textViewResourceId, arrayList);
        this.myContext=context;
        this.arrayList=arrayList;
        this.temp=arrayList;
        // The interstitial is requested here so it has time to load before a row tap checks
        // isLoaded.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getContext().getString(R.string.add_mob_intersitial));
        interstitialAd.loadAd(adRequest);

        loginPrefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        hidePrefs = context.getSharedPreferences("HIDE", Context.MODE_PRIVATE);
        sender_firebase_id = loginPrefs.getString("firebase_id", "");
        currentloginname = loginPrefs.getString("name", "");
        imageLoader=new AdImageLoader(getContext());

        // Only a logged-in user, one with a stored firebase id, is subscribed to the news topic
        // and has the current messaging token written under presence/<id>/firebaseToken.
        if(!sender_firebase_id.equalsIgnoreCase("")){
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            FirebaseDatabase.getInstance().getReference().child("presence").child(sender_firebase_id).child("firebaseToken").setValue(refreshedToken);
        }


        layoutInflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is not reused; the three fonts below
        // are also loaded from assets each time.
        View view = View.inflate(myContext, R.layout.list_items, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        ImageView calimgview=(ImageView)view.findViewById(R.id.cal);

        TextView item_discription = (TextView) view.findViewById(R.id.item_discription);
        TextView item_price = (TextView) view.findViewById(R.id.item_price);
        TextView item_location = (TextView) view.findViewById(R.id.item_location);

        // Unknown city ids map to index 0, so such rows show the first city's name. Before the
        // city list has loaded, rows show no city, as for "All".
        cityIndex=cityIndexOf(arrayList.get(position).getCity_id());
        if(Globals.allcities!=null && !Globals.allcities.isEmpty()) {
            cityName=Globals.allcities.get(cityIndex).getName();
        }else{
            cityName="All";
        }

        Typeface mediumFont= Typeface.createFromAsset(getContext().getAssets(), "fonts/Mosk+Medium+500.ttf");
        Typeface boldFont= Typeface.createFromAsset(getContext().getAssets(), "fonts/Mosk+Bold+700.ttf");
        Typeface lightFont= Typeface.createFromAsset(getContext().getAssets(), "fonts/Mosk+Light+300.ttf");
        item_discription.setTypeface(boldFont);
        item_price.setTypeface(boldFont);

        item_location.setTypeface(lightFont);


        // A price of exactly "0" hides the price; any other value must parse as a number and is
        // shown with US digit grouping, so "1500000" becomes "Rs 1,500,000".
        if(arrayList.get(position).getPrice().equalsIgnoreCase("0")){
            item_price.setVisibility(View.GONE);
        }else{
            double price= Double.parseDouble(arrayList.get(position).getPrice());
            item_price.setText("Rs"+" "+ NumberFormat.getNumberInstance(Locale.US).format(price));
        }
        // The label depends on whole calendar days since creation: 0 shows the 12-hour time, 1
        // shows Yesterday, more shows the day and short month, each followed by "in <city>" unless
        // the city is "All". A negative count or an empty created value sets no label.
        if(!arrayList.get(position).getCreated().equalsIgnoreCase("")){
            daysSinceCreated = getDays(getDate(arrayList.get(position).getCreated()));

            if( daysSinceCreated==0){
                String time=getTime(arrayList.get(position).getCreated());
                if(cityName.equalsIgnoreCase("All")) {
                    item_location.setText(time);
                }else {
                    item_location.setText(time+" " + "in" + " " + cityName);
                }
            }
            else if( daysSinceCreated==1){
                if(cityName.equalsIgnoreCase("All")) {
                    item_location.setText("Yesterday");
                }else {
                    item_location.setText("Yesterday" + " " + "in" + " " + cityName);
                }
            }

            else if( daysSinceCreated>1){

                // Parse failures are only logged, so monthName and dayOfMonth then keep whatever
                // the previous row left in them.
                try {
                    monthName = getMonth(arrayList.get(position).getCreated());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    dayOfMonth=getdayvalue(arrayList.get(position).getCreated());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(cityName.equalsIgnoreCase("All")) {
                    item_location.setText(dayOfMonth +" " + monthName);
                }else {
                    item_location.setText(dayOfMonth +" " + monthName + " "  + "in" + " " + cityName);
                }
            }

        }



        item_discription.setText(arrayList.get(position).getTitle());

        if(cityName.toLowerCase().equalsIgnoreCase("all")){
            cityName="";
        }

        userId=loginPrefs.getString("id", "");

        // Only the first image is shown; an ad with no images gets the placeholder.
        if (arrayList.get(position).getImage().size() > 0) {
            Glide.with(myContext).load(arrayList.get(position).getImage().get(0)).into(imageView);
        }else{
            imageView.setImageResource(R.mipmap.no_image);
        }

        calimgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs both a logged-in user and a seller with a firebase id; a toast tells
                // the user which condition failed.
                if(!userId.equalsIgnoreCase("") && userId!=null) {
                    if(!sender_firebase_id.equalsIgnoreCase("") && sender_firebase_id!=null&&
                            arrayList.get(position).getSeller_Firebase_id()!=null && !arrayList.get(position).getSeller_Firebase_id().equalsIgnoreCase("") ) {
                        // When the logged-in user is the seller, the icon opens the list of buyers
                        // with isbuyer false; for anyone else it opens a chat with the seller as
                        // receiver and isbuyer true.
                        if (sender_firebase_id.equalsIgnoreCase(arrayList.get(position).getSeller_Firebase_id())) {

                            Intent intent = new Intent(getContext(), BuyersList.class);
                            intent.putExtra("RecieverName",
                                    arrayList.get(position).getSellername());//Name of Chat with is this user
                            intent.putExtra("title",
                                    arrayList.get(position).getTitle());//Name, you chat about
                            intent.putExtra("price",
                                    arrayList.get(position).getPrice());
                            intent.putExtra("isbuyer",
                                    false);

                            intent.putExtra("SenderName",
                                    currentloginname);//Name of current User

                            intent.putExtra("sender_uid",
                                    sender_firebase_id);//Your Firebase ID

                            intent.putExtra("receiver_uid",
                                    arrayList.get(position).getSeller_Firebase_id());//Whom you Chatting

                            intent.putExtra("ad_room",
                                    arrayList.get(position).getAd_id());//Ad ID

                            // The ad owner's user id is stored under created_by in the HIDE
                            // preferences before leaving, and commit writes it synchronously.
                            SharedPreferences.Editor editor = hidePrefs.edit();
                            editor.putString("created_by", arrayList.get(position).getUser_id());
                            editor.commit();

                            // The host activity is finished right after starting the chat screen,
                            // so the context passed to this adapter must be an AppCompatActivity.
                            getContext().startActivity(intent);
                            ((AppCompatActivity)myContext).finish();
                        } else {
                            Intent intent = new Intent(getContext(), Chat.class);
                            intent.putExtra("RecieverName",
                                    arrayList.get(position).getSellername());//Name of Chat with is this user
                            intent.putExtra("title",
                                    arrayList.get(position).getTitle());//Name, you chat about
                            intent.putExtra("price",
                                    arrayList.get(position).getPrice());
                            intent.putExtra("isbuyer",
                                    true);

                            intent.putExtra("SenderName",
                                    currentloginname);//Name of current User

                            intent.putExtra("sender_uid",
                                    sender_firebase_id);//Your Firebase ID
                            // Only the buyer path also stores the sender id in Globals.
                            Globals.senderfirebaseid=sender_firebase_id;

                            intent.putExtra("receiver_uid",
                                    arrayList.get(position).getSeller_Firebase_id());//Whom you Chatting

                            intent.putExtra("ad_room",
                                    arrayList.get(position).getAd_id());//Ad ID

                            SharedPreferences.Editor editor = hidePrefs.edit();
                            editor.putString("created_by", arrayList.get(position).getUser_id());
                            editor.commit();

                            getContext().startActivity(intent);
                            ((AppCompatActivity)myContext).finish();

                        }
                    }else{
                        Toast.makeText(myContext, "Sorry, you can not chat on this ad", Toast.LENGTH_SHORT).show();
                    }


                }else{
                    Toast.makeText(getContext(), "Please login first to chat", Toast.LENGTH_LONG).show();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AdDetails.class);
                // The details screen gets the category and ad ids through the intent, while the
                // ad's image list is handed over through Globals.
                intent.putExtra("cate_id",arrayList.get(position).getCategory_id());
                intent.putExtra("ad_id",arrayList.get(position).getAd_id());
                adId=arrayList.get(position).getAd_id();
                addViewCount();
                Globals.stringArrayList=arrayList.get(position).getImage();
                Globals.fav="";
                getContext().startActivity(intent);

                // Interstitial pacing: when the shared counter is at 7 the ad is shown if loaded
                // and the counter resets to 0, otherwise it grows by one. Starting from 0, that is
                // every eighth row tap, and a turn when the ad has not loaded is still used up.
                if(Globals.intersitialcounter==7){
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    Globals.intersitialcounter=0;
                }else{
                    Globals.intersitialcounter= Globals.intersitialcounter+1;
                }
            }
        });

        return view;

    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so all searches share one ItemFilter.
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }


    /**
     * Sends a view-count request for the current adId asynchronously; the row tap does not wait
     * for it, and the reply is only used to toast on an empty body or a failed call.
     */
    private void addViewCount(){
        Api_Service.getPostservice().addViewCount(adId).enqueue(new Callback<Pojo_Universal>() {
            @Override
            public void onResponse(@NonNull Call<Pojo_Universal> call,
                                   @NonNull Response<Pojo_Universal> response) {
                Pojo_Universal obj = response.body();
                if(obj==null){
                    Toast.makeText(myContext,"data null",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pojo_Universal> call, @NonNull Throwable t) {
                Toast.makeText(myContext,"error, try again",Toast.LENGTH_LONG).show();

            }});
    }


    // Index of the city with the given id, or 0 when it is not found
    private int cityIndexOf(String cityid) {
        int j=0;
        // Any exception, such as a missing city list or a null id, is caught and logged, giving 0
        // just as for an unknown id.
        try {
            for ( j = 0; j < Globals.allcities.size(); j++) {
                // Ids match after trimming the ad's city id and ignoring case.
                if (cityid.trim().equalsIgnoreCase(Globals.allcities.get(j).getId())) {
                    return j;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp to a 12-hour clock, so a time of 14:05:00
     * becomes "02:05 PM" in an English locale.
     */
    public String getTime(String createdtime) {
        DateFormat targetFormat = new SimpleDateFormat("hh:mm a");
        Date date_utc = null;
        try {
            date_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return targetFormat.format(date_utc);

    }

    /**
     * Drops the time part, turning a full timestamp into the "yyyy-MM-dd" form that getDays
     * expects.
     */
    public String getDate(String createdtime) {
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date_utc = null;
        try {
            date_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return targetFormat.format(date_utc);

    }

    /**
     * Short month name of the timestamp in the default locale; unlike getTime and getDate, a parse
     * failure is thrown to the caller.
     */
    private static String getMonth(String date) throws ParseException
    {
        Date date_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date_utc);

        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        return month_date.format(cal.getTime());
    }

    /**
     * Two-digit day of month, so the 7th gives "07"; parse failures go to the caller.
     */
    private static String getdayvalue(String date) throws ParseException
    {
        Date date_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date_utc);

        SimpleDateFormat day_format = new SimpleDateFormat("dd");
        return day_format.format(cal.getTime());
    }

    /**
     * Whole days between today and a "yyyy-MM-dd" date: both are parsed to local midnight and the
     * gap is divided by one day in milliseconds. The previous day gives 1, today gives 0 and a
     * future date gives a negative count. If the given date does not parse, the result is 0.
     */
    public long getDays(String s) {

        Date d1 = null;
        Date d2 = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

//Get todays Date
        String formattedDate = dateFormat.format(Calendar.getInstance().getTime());
        try {
            d1 = dateFormat.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = dateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }


       long diff = d2 != null ? d1.getTime() - d2.getTime() : 0;

        return diff / DateUtils.DAY_IN_MILLIS;
    }

    class ItemFilter extends Filter
    {
        private ItemFilter() {}

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Matching is a case-insensitive substring test on the title, so "pho" matches "Phone
            // case", and an empty query matches every ad.
            String s=constraint.toString().toLowerCase();
            FilterResults filterResults=new FilterResults();
            ArrayList<CategoryAds> array=new ArrayList<>();
            for(int i=0;i<temp.size();i++)
            {
                if(temp.get(i).getTitle().toLowerCase().contains(s))
                {
                    array.add(temp.get(i));
                }
            }
            filterResults.count=array.size();
            filterResults.values=array;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // With no matches, the shown list is left as it was and the view is told its data is
            // invalid; otherwise the result list becomes the list the adapter draws.
            if(results.count==0){notifyDataSetInvalidated();}
            else{
                arrayList=(ArrayList<CategoryAds>)results.values;
                notifyDataSetChanged();
            }


        }
    }



}
