/*
 * Lets the user build a search filter and then opens HomeSearch with it. Tapping the category
 * field shows a dropdown of top-level categories parsed from the cached Globals.homeData JSON.
 * Picking one parses that category's nested "Categories" JSON text into a second dropdown, and
 * picking a sub-category does the same for a third level; each pick overwrites the matching id
 * fields and extends categoryPath. Choosing a third-level item reveals the price fields. The city
 * box autocompletes from Globals.allcities and starts with the city saved in the "Login"
 * preferences, and Apply copies the form and the picked ids into an Intent.
 */
package com.calmeza.whatsad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calmeza.whatsad.Models.Category;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilter extends BaseActivity implements  View.OnClickListener{
    EditText categoryEdit;
    AutoCompleteTextView citiesAuto;
    RelativeLayout priceLayout;
    ImageButton refreshButton,backButton;
    Button applyButton;
    SharedPreferences preferences;
    SqliteClass sqliteClass;
    ImageView cityDown;
    /**
     * Top-level categories for the first dropdown; popupshow clears this list on every tap of the
     * category field and it is then refilled from Globals.homeData.
     */
    ArrayList<Category> categories;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * subCategories backs the second dropdown and subCategoryChilds the third; each is cleared
     * when its parent level is picked and refilled by the matching AsyncTask.
     */
    ArrayList<Category> subCategoryChilds,subCategories;
    /**
     * Each build method replaces its popup field with a new window, and that window's item
     * listener dismisses it through the field.
     */
    private PopupWindow categoryPopup;
    private PopupWindow subCategoryPopup;
    private PopupWindow childCategoryPopup;
    ArrayList<Category> otherCategories;
    ArrayList<String> cityNames;
    /**
     * cat_id and subcategory_Id hold the ids of the last picked first- and second-level items and
     * go into the Intent as mainid and subid; both are null until a pick is made at that level.
     */
    public String cat_id,categoryname;
    public String subcategory_Id;
    PopUpCustomView childAdapter,subCategoryAdapter,categoryAdapter;
    ArrayAdapter<String> cityAdapter;
    EditText keywordEdit,priceFromEdit,priceToEdit;
    String savedCity;
    // Selected category names joined with "-"
    String categoryPath,mainId,subId,subChildId,city,priceFrom,priceTo,keyword;
    ArrayList<String> textList,valueList,labelList;
    private String result_url="";
    private String decriptive;
    private String stream=null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.search_filter);

        sqliteClass=new SqliteClass(this);
        textList=new ArrayList<>();
        valueList=new ArrayList<>();
        labelList=new ArrayList<>();
        cityNames=new ArrayList<>();
        otherCategories=new ArrayList<>();
        subCategories=new ArrayList<>();
        categories=new ArrayList<>();
        subCategoryChilds=new ArrayList<>();
        // Cities are only requested when the shared list is empty; citiesurl below copies whatever
        // the list holds at that point.
        if(Globals.allcities.isEmpty()){
            Globals.getCities();
        }
        cityDown=findViewById(R.id.citydown);
        // Raises the arrow icon above its siblings in drawing order.
        cityDown.bringToFront();
        priceLayout=findViewById(R.id.priceLayout);
        keywordEdit=findViewById(R.id.keywordEdit);
        priceFromEdit=findViewById(R.id.from);
        priceToEdit=findViewById(R.id.to);

        loadingIndicator=findViewById(R.id.avi);
        categoryEdit=findViewById(R.id.categoryEdit);
        citiesAuto=findViewById(R.id.cities_auto);
        refreshButton=findViewById(R.id.refresh);
        backButton=findViewById(R.id.back);
        applyButton=findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        subCategories.clear();
        preferences=getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Defaults to an empty string when no city was saved, which leaves the box empty.
        savedCity=preferences.getString("city","");
        citiesAuto.setText(savedCity);
        citiesurl();

        categoryEdit.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean providesActivityToolbar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.categoryEdit:
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the category dropdown opens below the field.
                inputMethodManager.hideSoftInputFromWindow(categoryEdit.getWindowToken(), 0);
                popupshow();
                break;

            case R.id.refresh:
                // Clears only the visible fields and hides the price row; cat_id, subcategory_Id
                // and subChildId keep their values.
                keywordEdit.setText("");
                priceToEdit.setText("");
                priceFromEdit.setText("");
                citiesAuto.setText("");
                categoryEdit.setText("");
                priceLayout.setVisibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.apply:
                applyFilter();
                break;
        }
    }

    /**
     * The values are read and copied into the intent before the form is cleared, so clearing does
     * not change what is sent. Only the form is reset; the picked ids stay for later applies, and a
     * new category or subcategory pick clears subChildId.
     */
    public void applyFilter(){
        city=citiesAuto.getText().toString();
        priceFrom=priceFromEdit.getText().toString();
        priceTo=priceToEdit.getText().toString();
        keyword=keywordEdit.getText().toString();

        Intent intent = new Intent(this, HomeSearch.class);
        intent.putExtra("city",city);
        intent.putExtra("pricefrom",priceFrom);
        intent.putExtra("priceto",priceTo);
        intent.putExtra("keyword",keyword);
        // Null ids from levels that were never picked are put into the Intent as they are.
        intent.putExtra("mainid",cat_id);
        intent.putExtra("subid",subcategory_Id);
        intent.putExtra("subchildid",subChildId);
        keywordEdit.setText("");
        priceToEdit.setText("");
        priceFromEdit.setText("");
        citiesAuto.setText("");
        categoryEdit.setText("");
        priceLayout.setVisibility(View.GONE);

        startActivity(intent);
    }
    /**
     * Rebuilds the top-level list on every tap. When Globals.homeData is present it is parsed
     * here; when it is empty and a network is available, getAllCateories takes over, and offline
     * only a toast appears.
     */
    public void popupshow(){
        categories.clear();


        try {
            if(!Globals.homeData.isEmpty()){
                try{
                    JSONObject homeDataObject = new JSONObject(Globals.homeData);
                    JSONArray jsonArray = homeDataObject.getJSONArray("Categories");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject obj =(JSONObject)jsonArray.get(i);
                        Category category =new Category();
                        category.setName(obj.optString("name"));
                        category.setId(obj.optString("id"));
                        // Icon names become URLs by prefixing Globals.BaseImageUrl. optString
                        // returns "" for a missing key, so an entry without an icon gets the bare
                        // base URL.
                        category.setImage(Globals.BaseImageUrl+obj.optString("icon").toString());
                        // The nested array is kept as JSON text, because org.json's optString
                        // returns a non-string value's toString. For example a value [{"id":"5"}]
                        // is stored as that text and parsed again when the category is picked. A
                        // missing key stores "", which later fails to parse.
                        category.setSub_Categories(obj.optString("Categories").toString());
                        categories.add(category);
                    }
                    buildCategoryPopup().showAsDropDown(categoryEdit, 0, 0);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else {
                if (!isNetworkAvailable()) {
                    Toast.makeText(this, "Please connect to internet", Toast.LENGTH_LONG).show();
                } else {
                    getAllCateories();
                }

            }


        } catch (Exception e) {
            // Catches anything else raised while parsing or showing the popup, so the tap then has
            // no visible effect.
            e.printStackTrace();
        }

    }
    /**
     * Parses the same cached Globals.homeData as popupshow, reading the same fields. An empty cache
     * is first filled from the server's category list.
     */
    private void getAllCateories() {
        // The callback re-enters this method, which parses the cache if it has been filled. If it
        // is still empty, it loads again.
        if (Globals.homeData.isEmpty()) {
            loadHomeData(new Runnable() {
                @Override
                public void run() {
                    getAllCateories();
                }
            });
            return;
        }
        try {
            JSONObject homeDataObject = new JSONObject(Globals.homeData);
            JSONArray jsonArray = homeDataObject.getJSONArray("Categories");
            // Appends to categories without clearing it; popupshow clears the list before calling
            // here.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                Category category = new Category();
                category.setName(obj.optString("name"));
                category.setId(obj.optString("id"));
                category.setImage(Globals.BaseImageUrl + obj.optString("icon").toString());
                category.setSub_Categories(obj.optString("Categories").toString());
                categories.add(category);
            }
            buildCategoryPopup().showAsDropDown(categoryEdit, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private PopupWindow buildChildCategoryPopup() {
        childCategoryPopup = new PopupWindow(this);


        ListView categoryListView = new ListView(this);
        // Shared flag set before the adapter is created. The top-level popup sets it true and both
        // lower levels set it false, so it reflects the most recently built popup.
        Globals.isFirstCategory=false;
        childAdapter = new PopUpCustomView(this, R.layout.popup_xml, subCategoryChilds);
        categoryListView.setAdapter(childAdapter);
        childAdapter.notifyDataSetChanged();

        categoryListView.setItemsCanFocus(true);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Completes the path, and only now writes it into the field. For example
                // "Vehicles-Cars" plus a picked "Sedan" gives "Vehicles-Cars-Sedan".
                categoryPath=categoryPath+"-"+subCategoryChilds.get(position).getName();
                categoryEdit.setText(categoryPath);

                subChildId=subCategoryChilds.get(position).getId();

                // The price fields appear only after a third-level pick; refresh and apply hide
                // them again.
                priceLayout.setVisibility(View.VISIBLE);
                childCategoryPopup.dismiss();
            }
        });

        // Focusable so the list takes input and the back key dismisses the popup.
        childCategoryPopup.setFocusable(true);
        childCategoryPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        childCategoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        childCategoryPopup.setContentView(categoryListView);
        return childCategoryPopup;
    }
    private PopupWindow buildSubCategoryPopup() {
        subCategoryPopup = new PopupWindow(this);


        ListView categoryListView = new ListView(this);
        Globals.isFirstCategory=false;
        subCategoryAdapter = new PopUpCustomView(this, R.layout.popup_xml, subCategories);
        categoryListView.setAdapter(subCategoryAdapter);

        categoryListView.setItemsCanFocus(true);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The child list is emptied before the new sub-category's children are parsed, so
                // items from an earlier pick do not carry over.
                subCategoryChilds.clear();
                subcategory_Id=subCategories.get(position).getId();
                // Drops any third-level id from an earlier pick, since it belonged to the previous
                // branch.
                subChildId=null;
                // The path grows to "Category-Sub" here, but it is written to the field only when
                // the child task finishes.
                categoryPath=categoryPath+"-"+subCategories.get(position).getName();
                String childCategoryJson = subCategories.get(position).getSub_Categories();

                LoadSubCategoryChilds(childCategoryJson);



                subCategoryPopup.dismiss();

            }
        });

        subCategoryPopup.setFocusable(true);
        subCategoryPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        subCategoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        subCategoryPopup.setContentView(categoryListView);
        return subCategoryPopup;
    }
    private PopupWindow buildCategoryPopup() {
        categoryPopup = new PopupWindow(this);
        ListView categoryListView = new ListView(this);
        Globals.isFirstCategory=true;
        categoryAdapter = new PopUpCustomView(this, R.layout.popup_xml, categories);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setItemsCanFocus(true);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Emptied before parsing so the second dropdown lists only this category's
                // children.
                subCategories.clear();

                cat_id=categories.get(position).getId();
                subChildId=null;
                // Restarts the path from this category's name, dropping any earlier sub-levels.
                categoryPath=categories.get(position).getName();

                categoryname = categories.get(position).getName();
                String subCategoryJson = categories.get(position).getSub_Categories();


                LoadSubCategories(subCategoryJson);

                categoryPopup.dismiss();

            }
        });

        categoryPopup.setFocusable(true);
        categoryPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        categoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setContentView(categoryListView);
        return categoryPopup;
    }

    /**
     * Offline, no task runs and the second dropdown is not shown; only the toast appears.
     */
    public void LoadSubCategories(String categoryJson) {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {

            SubCategoryData subCategory_Data = new SubCategoryData();
            subCategory_Data.execute(categoryJson);
        }
    }

    public void LoadSubCategoryChilds(String categoryJson) {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            SubCategoryChildData subCategoryChild_Data = new SubCategoryChildData();
            subCategoryChild_Data.execute(categoryJson);
        }

    }
    /**
     * Parses a category's nested JSON into subCategories and then shows the second dropdown, with
     * the loading indicator visible in between.
     */
    public class SubCategoryData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            loadingIndicator.show();
            loadingIndicator.bringToFront();
        }

        @Override
        protected String doInBackground(String... strings) {
            String subCategoryJson = strings[0];
            if(subCategoryJson== null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingIndicator.smoothToHide();                    }
                });
            }else{
                try {
                    // An unparsable or empty string, such as "" from a missing key, lands in the
                    // outer catch and leaves subCategories empty. A bad element only skips that
                    // element.
                    JSONArray jsonArray = new JSONArray(subCategoryJson);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            Category subCategory = new Category();
                            JSONObject subObject = (JSONObject) jsonArray.get(i);
                            subCategory.setId(subObject.optString("id").toString());
                            subCategory.setName(subObject.optString("name").toString());
                            subCategory.setImage(Globals.BaseSubcategoryImageUrl+subObject.optString("icon").toString());
                            // The third level stays as JSON text and is parsed later by
                            // SubCategoryChildData.
                            subCategory.setSub_Categories(subObject.optString("Categories").toString());

                            subCategories.add(subCategory);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == null){
                loadingIndicator.smoothToHide();
            }else{
                // Built after parsing so the adapter sees the filled list. If nothing was parsed,
                // the dropdown opens empty.
                buildSubCategoryPopup().showAsDropDown(categoryEdit, 0, 0);

                loadingIndicator.smoothToHide();
            }
        }
    }
    public class SubCategoryChildData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            loadingIndicator.show();
            loadingIndicator.bringToFront();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The JSON is parsed on the UI thread in onPostExecute
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result == null){
                loadingIndicator.hide();
            }else{
                // Stays null when the text is not a JSON array, so the check below treats it like
                // an empty list.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no third level, the path from the first two picks (for example
                // "Vehicles-Cars") is written to the field and no dropdown opens; subChildId stays
                // null.
                if(jsonArray==null || jsonArray.length()<1){
                    categoryEdit.setText(categoryPath);
                    loadingIndicator.hide();
                }else{
                    try {
                        for(int i=0;i<jsonArray.length();i++){


                            Category category =new Category();
                            JSONObject object =(JSONObject)jsonArray.get(i);
                            category.setId(object.optString("id").toString());
                            category.setName(object.optString("name").toString());
                            // Children get their own image base URL and no nested list, because
                            // this is the last level.
                            category.setImage(Globals.BaseSubcategoryChildImageUrl+object.optString("icon").toString());

                            subCategoryChilds.add(category);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A failed element stops the loop, but the items added before it are still
                    // shown.
                    buildChildCategoryPopup().showAsDropDown(categoryEdit, 0, 0);
                    loadingIndicator.hide();
                }
            }
        }


    }
    /**
     * Appends every city name to cityNames in list order without clearing it first, so a second
     * call would add duplicates.
     */
    public void citiesurl(){

        for(CitiesCustomClass cityEntry:Globals.allcities){
            cityNames.add(cityEntry.getName());

        }


        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityNames);
        citiesAuto.setAdapter(cityAdapter);
        // Suggestions start after one typed character.
        citiesAuto.setThreshold(1);

    }
    /**
     * Only checks that an active network is reported, not that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


}
