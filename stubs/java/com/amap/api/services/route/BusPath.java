// Stand-in for AMap search SDK's com.amap.api.services.route.BusPath: walk, ride, walk, or a walk alone; parcelled as its Gson form.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class BusPath extends Path implements Parcelable {
    List<BusStep> steps;
    float cost;
    float walkDistance;

    public List<BusStep> getSteps() {
        return steps;
    }

    public float getCost() {
        return cost;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels the whole path as one Gson JSON string, unlike the SDK, which writes each field
        // separately.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), BusPath.class);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
