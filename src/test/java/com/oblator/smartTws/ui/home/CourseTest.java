/*
 * Drives the tutorial flow end to end: an AppWithBuds whose server lists one model is started, the
 * home tab's course entry is tapped, and each next screen is built by opened from the intent the
 * previous screen started. Rows are read through row, which idles the main looper and lays the
 * list out first, so positions match what the screen would draw.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tutorials: the course list of the home tab opens the video screen of a model. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * Set by the test; close ends its screens and server after each run.
     */
    private AppWithBuds app;

    @After
    public void close() throws Exception {
        app.close();
    }

    @Test
    public void theCourseListOpensTheVideoOfAModel() throws Exception {
        app = new AppWithBuds("AirBuds Pro", "1", "1");
        app.start();
        // the home tab's entry, which the first commit keeps hidden
        app.main.findViewById(R.id.tv_course).performClick();
        CourseActivity courses = app.opened(app.main, CourseActivity.class);
        // The listed model sits at position 1 of the course list, not 0.
        View pro = row(courses.findViewById(R.id.rv_course), 1);
        assertEquals("AirBuds Pro", text(pro, R.id.tv_device));

        pro.performClick();
        CourseVideoActivity video = app.opened(courses, CourseVideoActivity.class);
        assertEquals("AirBuds Pro", text(video.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView chapters = video.findViewById(R.id.rv_progress);
        // Six chapters for this model; row 2 is the third, checked for its title and length.
        assertEquals(6, chapters.getAdapter().getItemCount());
        assertEquals("Noise cancelling", text(row(chapters, 2), R.id.tv_title));
        assertEquals("00:48", text(row(chapters, 2), R.id.tv_time));
    }
}
