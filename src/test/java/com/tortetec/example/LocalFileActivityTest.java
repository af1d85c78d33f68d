/*
 * Checks that LocalFileActivity lists the files in the app's external files folder. With none
 * there, it shows an empty list and the no-files text. After two files are created, a newly built
 * activity lists both names and hides that text.
 */
package com.tortetec.example;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miotone.example.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalFileActivityTest extends AppTestBase {

    @Test
    public void listsTheFilesInTheAppsOwnFolder() throws Exception {
        // Built before any file exists, so the empty case is shown.
        LocalFileActivity empty = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        assertEquals(0, ((ListView) empty.findViewById(R.id.list_local_file)).getAdapter().getCount());
        TextView none = (TextView) empty.findViewById(R.id.text_no_files);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(empty.getString(R.string.no_files), none.getText().toString());

        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // createNewFile returns true only if the file did not exist before.
        assertTrue(new File(dir, "2026_1212_080000.MP4").createNewFile());
        assertTrue(new File(dir, "2026_1212_082000.JPG").createNewFile());
        // A second activity is built so that it reads the folder after the files exist.
        LocalFileActivity a = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListAdapter adapter = ((ListView) a.findViewById(R.id.list_local_file)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((String) adapter.getItem(i));
        }
        // Sorting makes the check independent of the order the adapter lists the files in.
        Collections.sort(shown);
        assertEquals(Arrays.asList("2026_1212_080000.MP4", "2026_1212_082000.JPG"), shown);
        assertEquals(View.GONE, a.findViewById(R.id.text_no_files).getVisibility());
    }
}
