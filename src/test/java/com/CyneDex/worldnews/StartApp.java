/*
 * Run as a JUnit test, it starts the app through MainActivityTest.launch and prints each category
 * label, then the title, source and time of every row of the first page. It then scrolls both
 * lists back to the top, lets the looper settle, and draws the window's decor view into
 * target/screen.png.
 */
package com.CyneDex.worldnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Not a test: the app's start in Robolectric, as the README says. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch().get();
        RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            System.out.println("Category: " + MainActivityTest.text(categories, i, R.id.textViewCategory));
        }
        RecyclerView news = MainActivityTest.news(activity);
        // The row count is read once, so rows that arrive during the loop are not printed.
        for (int i = 0, rows = news.getAdapter().getItemCount(); i < rows; i++) {
            for (int id : new int[] {R.id.textViewTitle, R.id.textViewSourceName, R.id.textViewPublishedAt}) {
                System.out.print(MainActivityTest.text(news, i, id) + " | ");
            }
            System.out.println();
        }
        categories.scrollToPosition(0);
        news.scrollToPosition(0);
        // Settling lets the scroll and any image loads finish before the screen is drawn.
        MainActivityTest.settle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
