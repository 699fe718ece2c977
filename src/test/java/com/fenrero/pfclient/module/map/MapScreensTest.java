package com.fenrero.pfclient.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.KMLMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreensTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void trailsMapDrawsTheKmlRoutes() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Trails map");
        System.out.println("DEBUG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " frag=" + AppDriver.currentFragment(main));
        KMLMapFragment f = (KMLMapFragment) AppDriver.currentFragment(main);
        GoogleMap map = ((MapView) f.getView().findViewById(R.id.mapview)).getMap();
        StringBuilder b = new StringBuilder();
        for (Polyline p : map.getPolylines()) {
            b.append(Integer.toHexString(p.getColor())).append(' ').append(p.getWidth()).append(' ').append(p.getPoints()).append('\n');
        }
        shot(main, "trails");
        assertEquals("", b.toString());
    }

    static void shot(Activity a, String name) throws Exception {
        View screen = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File(new File(MapScreensTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
