/*
 * Adapts a list of cities for a list or dropdown, with a location icon beside the city saved under
 * "city" in the "Login" preferences, and filters the cities by name prefix. The constructor copies
 * the full list into itemsAll, and every filter pass searches that copy. publishResults then
 * empties and refills the displayed list, so getCount and getView show only the latest matches.
 * The displayed list is the same object given to the superclass, which is why clear() and add()
 * change what this adapter reads.
 */
package com.calmeza.whatsad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class CitiesCustomList extends ArrayAdapter<CitiesCustomClass> {

    String saveCity;
    SharedPreferences loginPreferences;
    private Context myContext;
    private ArrayList<CitiesCustomClass> arrayList;
    private LayoutInflater layoutInflater;
    private ArrayList<CitiesCustomClass> itemsAll;
    private ArrayList<CitiesCustomClass> suggestions;

    public CitiesCustomList(@NonNull Context context, int resource, @NonNull ArrayList<CitiesCustomClass> objects) {
        super(context, resource, objects);
        myContext = context;
        arrayList = objects;
        loginPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The copy is taken once, here, and the filter searches only this copy, so the matches it
        // can return are fixed from construction.
        itemsAll = (ArrayList<CitiesCustomClass>) arrayList.clone();
        suggestions = new ArrayList<CitiesCustomClass>();
        layoutInflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view = View.inflate(myContext, R.layout.cities_list, null);
        TextView city = view.findViewById(R.id.city_name);
        ImageView locationImage = view.findViewById(R.id.locationImage);
        ImageView dummyImage = view.findViewById(R.id.dummy_image);


        // Read again for every row, so a newly saved city shows on the next redraw; with no saved
        // city the value is "", which matches only a row whose name is empty.
        saveCity = loginPreferences.getString("city", "");
        String name = arrayList.get(position).getName();

        if (name.equalsIgnoreCase(saveCity)) {
            locationImage.setVisibility(View.VISIBLE);
            dummyImage.setVisibility(View.GONE);
        } else {
            locationImage.setVisibility(View.GONE);
            dummyImage.setVisibility(View.VISIBLE);
        }

        city.setText(arrayList.get(position).getName());

        return view;
    }

    @Override
    public Filter getFilter() {
        return cityFilter;
    }

    Filter cityFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Puts the chosen city's name into the text field rather than the object's toString
            // output.
            return ((CitiesCustomClass) (resultValue)).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so a pass never changes the rows an earlier one publishes.
                suggestions = new ArrayList<CitiesCustomClass>();
                for (CitiesCustomClass cu : itemsAll) {
                    // Case-insensitive prefix test: typing "be" keeps "Berlin" and "Bern" but
                    // drops "Oberhausen"; rows with a null name are skipped.
                    if (cu.getName() != null && cu.getName().toLowerCase().
                            startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(cu);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives zero results, which publishResults ignores, so the list
                // stays as it was.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<CitiesCustomClass> filteredList = (ArrayList<CitiesCustomClass>) results.values;
            // When nothing matches, the rows already on screen stay rather than the list being
            // emptied.
            if (results != null && results.count > 0) {
                clear();
                for (CitiesCustomClass c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

}
