// Stand-in for the CityPicker library (com.zaaach.citypicker): a dialog listing the located city and a few cities.
package com.zaaach.citypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    /** The dialog's fragment tag; its view is the ListView of cities. */
    public static final String TAG = "CityPicker";
    /**
     * The picker offers only this fixed dozen after the located city, unlike the CityPicker
     * library, which lists all cities from its own data with search and a letter index.
     */
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "成都", "杭州", "西安", "重庆", "武汉", "南京", "天津", "苏州"};

    private FragmentManager mFragmentManager;
    private LocatedCity mLocatedCity;
    private OnPickListener mOnPickListener;

    public static CityPicker getInstance() {
        return new CityPicker();
    }

    public CityPicker setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    // The app always enables it, so the dialog always slides in.
    public CityPicker enableAnimation(boolean enable) {
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        mLocatedCity = city;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        mOnPickListener = listener;
        return this;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.mCities.add(mLocatedCity);
        for (String name : CITIES) {
            dialog.mCities.add(new City(name, null, null));
        }
        dialog.mListener = mOnPickListener;
        dialog.show(mFragmentManager, TAG);
    }

    public static class PickerDialog extends DialogFragment {
        final List<City> mCities = new ArrayList<>();
        OnPickListener mListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().setTitle("选择城市");
            getDialog().getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
            List<String> names = new ArrayList<>();
            for (City city : mCities) {
                names.add(city instanceof LocatedCity ? "当前定位：" + city.getName() : city.getName());
            }
            ListView listView = new ListView(getActivity());
            listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onPick(position, mCities.get(position));
                    dismiss();
                }
            });
            return listView;
        }
    }
}
