/*
 * Lists the subcategories of one main category from JSON handed over by the caller rather than
 * fetched, and opens SubChildCategory for the tapped entry. onCreate reads the main category id,
 * the title and the JSON string from the intent, shows the spinner and calls LoadSubCategories.
 * That method parses the array into Category objects, fills a CustomSubList adapter and hides the
 * spinner. The item click listener then reads the same categories list by position.
 */
package com.calmeza.whatsad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calmeza.whatsad.Models.Category;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildCategory extends AppCompatActivity {
    SharedPreferences subCatPrefs;
    AVLoadingIndicatorView loader;
    ImageButton backButton;
    ListView categoryList;
    TextView titleText;
    String mainId;
    CustomSubList adapter;
    boolean checkedState;
    private String result_url = "";
    private String stream = null;
    private String decriptive;
    ArrayList<String> ids;
    ArrayList<String> names;
    ArrayList<String> images;
    ArrayList<Category> categories;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_category);
        categoryList = (ListView) findViewById(R.id.manCatList);
        titleText = (TextView) findViewById(R.id.text_2);
        loader = findViewById(R.id.avi);
        ids = new ArrayList<String>();
        names = new ArrayList<String>();
        images = new ArrayList<String >();
        backButton = (ImageButton) findViewById(R.id.back);
        subCatPrefs = getSharedPreferences("Sub_cat", MODE_PRIVATE);
        checkedState = subCatPrefs.getBoolean("checkb", true);
        categories = new ArrayList<>();
        // main_id is used only to pass on to SubChildCategory as main_cat.
        mainId =  getIntent().getStringExtra("main_id");
        titleText.setText(getIntent().getStringExtra("name"));
        // The key "catenamegories" has to match, letter for letter, the extra name the launching
        // screen writes.
        String subCategoriesJson = getIntent().getStringExtra("catenamegories");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loader.show();
        loader.bringToFront();
        LoadSubCategories(subCategoriesJson);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ChildCategory.this, SubChildCategory.class);
                // The click position indexes categories directly, which holds because the adapter
                // is built from that same list in the same order.
                intent.putExtra("sub_cat_id", categories.get(i).getId());
                intent.putExtra("name", categories.get(i).getName());
                intent.putExtra("main_cat", mainId);
                // Each entry's nested categories travel on as the raw JSON text kept by
                // LoadSubCategories, for the next screen to parse.
                intent.putExtra("categories", categories.get(i).getSub_Categories());
                startActivity(intent);
            }
        });
    }

    public void LoadSubCategories(String response) {
        try {
            // Input that is not a JSON array goes to the outer catch, which only logs, so no
            // adapter is set and the spinner is left as it was.
            JSONArray jsonArray =new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A JSONException inside one element drops just that element, and the loop carries
                // on with the rest.
                try {
                    Category category = new Category();
                    JSONObject childObj = (JSONObject) jsonArray.get(i);
                    category.setId(childObj.optString("id").toString());
                    category.setName(childObj.optString("name").toString());
                    // The icon file name becomes a full URL by prefixing
                    // Globals.BaseSubcategoryImageUrl; a missing icon gives the bare base URL,
                    // since optString returns an empty string.
                    category.setImage(Globals.BaseSubcategoryImageUrl + childObj.optString("icon").toString());
                    // optString returns a nested array as its JSON text, so Categories is stored
                    // as an unparsed string.
                    category.setSub_Categories(childObj.optString("Categories").toString());
                    categories.add(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter = new CustomSubList(ChildCategory.this, R.layout.main_catlist_item, categories);
            categoryList.setAdapter(adapter);
            // GONE rather than INVISIBLE, so the spinner takes up no layout space once the list is
            // shown.
            loader.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
