package com.renvanex.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvanex.cs.CSMActivity;
import com.renvanex.cs.common.ResourceManger;
import com.renvanex.cs.entity.FAQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FAQFragmentTest {

    @Test
    public void listsFiltersAndTogglesAnswers() {
        ActivityController<CSMActivity> screen = Robolectric.buildActivity(CSMActivity.class).setup();
        CSMActivity a = screen.get();
        // Runs whatever setup posted to the main looper, so the list count below sees it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(ResourceManger.getId(a, "R.id.lvFAQ"));
        // Eight questions in all: two for each of the four types checked below.
        assertEquals(8, list.getAdapter().getCount());

        String[] radios = {"radioLogin", "radioPay", "radioStrategy", "radioActivity"};
        // type is 1-based to match typeId, so radios[type - 1] is its button.
        for (int type = 1; type <= 4; type++) {
            ((RadioButton) a.findViewById(ResourceManger.getId(a, "R.id." + radios[type - 1]))).setChecked(true);
            assertEquals(2, list.getAdapter().getCount());
            for (int i = 0; i < 2; i++) {
                assertEquals(type, ((FAQuestion) list.getAdapter().getItem(i)).typeId);
            }
        }
        ((RadioButton) a.findViewById(ResourceManger.getId(a, "R.id.radioAll"))).setChecked(true);
        assertEquals(8, list.getAdapter().getCount());

        // The checks on content rely on the adapter reusing the row it is given rather than
        // inflating a new one.
        View row = list.getAdapter().getView(0, null, list);
        TextView content = (TextView) row.findViewById(ResourceManger.getId(a, "R.id.tvContent"));
        assertEquals(View.GONE, content.getVisibility());
        // The click only flips the row's state; the visibility shows once getView rebinds the row.
        row.findViewById(ResourceManger.getId(a, "R.id.layoutTipHead")).performClick();
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(((FAQuestion) list.getAdapter().getItem(0)).content, content.getText().toString());
        row.findViewById(ResourceManger.getId(a, "R.id.layoutTipHead")).performClick();
        // The return value is not needed, since content still points into the reused row.
        list.getAdapter().getView(0, row, list);
        assertEquals(View.GONE, content.getVisibility());
        screen.pause().stop().destroy();
    }
}
