package com.cyladex.bkkbn;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;

import com.cyladex.bkkbn.activity.DashboardActivity2;
import com.cyladex.bkkbn.activity.DetailPengumumanActivity;
import com.cyladex.bkkbn.adapter.AdapterPengumuman;
import com.cyladex.bkkbn.custom.CustomListItemPengumuman;
import com.cyladex.bkkbn.model.ModelNews;
import com.cyladex.bkkbn.utils.ConstantValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementTest extends AppTestBase {

    private DashboardActivity2 announcements() {
        DashboardActivity2 dashboard = (DashboardActivity2) login("petugas", "rahasia");
        dashboard.BtnClick(4);
        waitUntil("the first page", () -> shown(dashboard).size() == 20);
        return dashboard;
    }

    private static List<ModelNews> shown(DashboardActivity2 dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.list_pengumuman);
        return list == null ? java.util.Collections.<ModelNews>emptyList()
                : ((AdapterPengumuman) list.getAdapter()).getPengumumanArrayList();
    }

    @Test
    public void theListPagesNewestFirstWithNoRowTwice() {
        DashboardActivity2 dashboard = announcements();
        assertEquals("Evaluasi program KB Citeureup", shown(dashboard).get(0).getTitle());

        RecyclerView list = dashboard.findViewById(R.id.list_pengumuman);
        list.scrollToPosition(19);
        waitUntil("the second page", () -> shown(dashboard).size() >= 30);
        settle();
        Set<String> titles = new HashSet<>();
        for (ModelNews news : shown(dashboard)) titles.add(news.getTitle());
        assertEquals(30, shown(dashboard).size());
        assertEquals(30, titles.size());
    }

    @Test
    public void offlineShowsTheCachedListAndSaysSo() throws Exception {
        DashboardActivity2 dashboard = announcements();
        ConstantValue.BASE_URL = "http://127.0.0.1:1/api/";
        dashboard.BtnClick(0);
        dashboard.BtnClick(4);

        waitForToast("Failed to get an update");
        waitUntil("the cached list", () -> shown(dashboard).size() == 20);
        assertEquals("Evaluasi program KB Citeureup", shown(dashboard).get(0).getTitle());
    }

    @Test
    public void aRowOpensItsAnnouncement() {
        DashboardActivity2 dashboard = announcements();
        RecyclerView list = dashboard.findViewById(R.id.list_pengumuman);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        DetailPengumumanActivity detail = next(dashboard, DetailPengumumanActivity.class);
        assertEquals(shown(dashboard).get(1).getTitle(), text(detail.getWindow().getDecorView(), R.id.tvJudulPengumuman));
        assertEquals(shown(dashboard).get(1).getContent(), text(detail.getWindow().getDecorView(), R.id.tvIsiPengumuman));
    }

    @Test
    public void aReusedRowShowsNoPictureOfTheItemBefore() {
        DashboardActivity2 dashboard = announcements();
        ModelNews withImage = null, without = null;
        for (ModelNews news : shown(dashboard)) {
            if (news.getImage() != null) withImage = news;
            else without = news;
        }
        CustomListItemPengumuman row = new CustomListItemPengumuman(dashboard);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 480, 200);
        row.setContent(withImage);
        row.setContent(without);
        settle();
        // The row keeps the emptied image it got for the item without one.
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgDummy)).getDrawable()).getBitmap());
    }

    @Test
    public void theFilterHandsItsStatusToTheTab() {
        DashboardActivity2 dashboard = announcements();
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((CheckBox) popup.findViewById(R.id.pengumumanCheckBoxSemua)).setChecked(true);
        popup.findViewById(R.id.btnFilterPengumumanOke).performClick();

        waitForToast("Status : 1");
    }
}
