/*
 * Starts MultiLanguageActivity under Robolectric with a language extra, then checks the number
 * LocalManageUtil stores and the locale the activity's resources use. The single test depends on
 * call order, because each start changes the stored choice that later starts and assertions read.
 */
package com.quatelin.xcfw.activity;

import android.app.Application;
import android.content.Intent;

import com.quatelin.xcfw.utils.LocalManageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiLanguageActivityTest {

    /**
     * A null language leaves the extra out, while an empty string puts it in, and the test passes
     * both.
     */
    private MultiLanguageActivity start(String language) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiLanguageActivity.class);
        if (language != null) {
            intent.putExtra("language", language);
        }
        return Robolectric.buildActivity(MultiLanguageActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheLanguageItIsGivenAndClosesWithoutOneUnchanged() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(start("zh").isFinishing());
        assertEquals(1, LocalManageUtil.getSelectLanguage(app));
        // An empty language stores nothing new, so the activity still takes the zh locale chosen
        // just before.
        assertEquals("zh", start("").getResources().getConfiguration().getLocales().get(0).getLanguage());
        start("en");
        assertEquals(2, LocalManageUtil.getSelectLanguage(app));
        assertEquals("en", start(null).getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(2, LocalManageUtil.getSelectLanguage(app));
        // An unlisted code such as fr resets the stored choice to 0.
        start("fr");
        assertEquals(0, LocalManageUtil.getSelectLanguage(app));
    }
}
