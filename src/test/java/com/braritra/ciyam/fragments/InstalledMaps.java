package com.braritra.ciyam.fragments;

import android.content.Context;

import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.models.app.MapModel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture: a downloaded map as MainActivity checks it, its files in the map folder (a map file
 * header, an empty data.db that the app fills with its tables) and its row in the app database.
 */
final class InstalledMaps {

    static MapModel install(long id, String title) throws IOException {
        File dir = new File(MarkMapApp.getAppPath(), String.valueOf(id));
        // The unpacked route folder is there already, so no route archive is unzipped.
        new File(dir, "route" + MainActivity.ROUTE_FOLDER_POSTFIX).mkdirs();
        for (String name : new String[]{"route.zip", "road.sqlite", "data.db"}) {
            new File(dir, name).createNewFile();
        }
        // A map file header around Tehran, starting at its centre at zoom 14.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "map.map")))) {
            out.writeBytes("mapsforge binary OSM");
            out.writeInt(0);
            out.writeInt(3);
            out.writeLong(0);
            out.writeLong(0);
            for (int microdegrees : new int[]{35500000, 51000000, 36000000, 51800000}) {
                out.writeInt(microdegrees);
            }
            out.writeShort(256);
            out.writeUTF("Mercator");
            out.writeByte(0x40 | 0x20);
            out.writeInt(35700000);
            out.writeInt(51400000);
            out.writeByte(14);
        }
        MapModel map = new MapModel(id, title, (byte) 10, (byte) 18, null, 1, 1, 1, 1, "map.map", "route.zip",
                "road.sqlite", null, 35.7, 1.0, false, 51.4, true, 1);
        new MapEntityDao().insertOrReplaceEntity(map);
        return map;
    }

    static void select(long id) {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().putLong(MainActivity.SELECTED_MAP_ID, id).commit();
    }
}
