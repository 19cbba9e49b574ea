/*
 * Loads every country through CountryInfo.loadCountries in the device locale and shows each as
 * "name  +code" in a plain list. A tap returns that country's toString form as the "country" extra
 * with RESULT_OK and finishes the activity.
 */
package com.bravetec.camv.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The country picker: a list of the countries; a tap returns the chosen one as the "country"
 * extra (CountryInfo.toString form) with RESULT_OK.
 */
public class PickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<CountryInfo> countries = CountryInfo.loadCountries(this, null);
        // rows is built in the same order as countries, so a list position indexes both.
        ArrayList<String> rows = new ArrayList<String>();
        for (CountryInfo c : countries) {
            rows.add(c.name + "  +" + c.code);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pressing back sets no result, so the caller gets RESULT_CANCELED and no extra.
                setResult(RESULT_OK, new Intent().putExtra("country", countries.get(position).toString()));
                finish();
            }
        });
        setContentView(list);
    }
}
