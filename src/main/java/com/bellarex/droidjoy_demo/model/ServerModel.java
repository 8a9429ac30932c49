/*
 * Immutable server description (id, name, address, connection type) that implements Parcelable so
 * it can travel in Android Parcels. writeToParcel and the private Parcel constructor must handle
 * the same four strings in the same order; changing one side alone mixes up the fields.
 */
package com.bellarex.droidjoy_demo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;

public class ServerModel implements Parcelable {

    private final String id;
    private final String name;
    private final String address;
    private final ConnectionType connectionType;

    /**
     * Android rebuilds parcelled objects through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<ServerModel> CREATOR = new Parcelable.Creator<ServerModel>() {

        @Override
        public ServerModel createFromParcel(Parcel in) {
            return new ServerModel(in);
        }

        @Override
        public ServerModel[] newArray(int size) {
            return new ServerModel[size];
        }
    };

    private ServerModel(Parcel in) {

        id = in.readString();
        name = in.readString();
        address = in.readString();
        // valueOf needs the exact constant name, so it matches what writeToParcel stores only
        // while ConnectionType.toString returns the constant name.
        connectionType = ConnectionType.valueOf(in.readString());
    }

    public ServerModel(String id, String name, String address, ConnectionType connectionType) {

        this.id = id;
        this.name = name;
        this.address = address;
        this.connectionType = connectionType;
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    public ConnectionType getConnectionType() {

        return connectionType;
    }

    public String getId() {
        return id;
    }

    public String getServerAddress() {

        return address;
    }

    public String getServerName() {

        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        // connectionType must be non-null here, or toString throws.
        dest.writeString(connectionType.toString());
    }
}
