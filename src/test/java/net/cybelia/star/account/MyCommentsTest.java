package net.cybelia.star.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonParser;

import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.MyCommentsActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;

import org.junit.Test;

/** Issue 9, job 6: my comments on tests and on news, each opening its item. */
public class MyCommentsTest extends AccountSteps {

    @Test
    public void listsMyTestAndNewsCommentsAndOpensTheirItems() throws Exception {
        MainActivity main = myTab();
        newUser(main, "mia13", "secret123", "Mia");
        main.findViewById(R.id.groupComments).performClick();
        LoginActivity login = next(main, LoginActivity.class); // login required
        logIn(login, "mia13", "secret123");
        String me = User.getCurrentUser(User.class).getObjectId();
        seed("News", "[{'objectId':'n1','title':'Stars tonight','visibility':1}]");
        seed("PsychologicalTest", "[{'objectId':'t1','title':'Who are you','visibility':1}]");
        seed("NewsComment", "[{'objectId':'c1','content':'Nice news','user':'" + me + "','news':'n1'},"
                + "{'objectId':'c2','content':'Not mine','user':'other','news':'n1'}]");
        seed("PsychologicalComment", "[{'objectId':'c3','content':'Fun test','user':'" + me + "','test':'t1'}]");

        main.findViewById(R.id.groupComments).performClick();
        MyCommentsActivity mc = next(main, MyCommentsActivity.class);
        ViewPager pager = mc.findViewById(R.id.bodyPager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(mc.getString(R.string.test_label), tabs.getPageTitle(0));

        View test = row(tabs, 0);
        assertEquals("Fun test", ((TextView) test.findViewById(R.id.textContent)).getText().toString());
        test.findViewById(R.id.textOriginal).performClick();
        Intent open = shadowOf(mc).getNextStartedActivity();
        assertEquals(ReadPsychologicalTestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Who are you", ((PsychologicalTest) open.getSerializableExtra("extra_data")).getTitle());

        pager.setCurrentItem(1);
        View news = row(tabs, 1);
        assertEquals("Mia", ((TextView) news.findViewById(R.id.textUser)).getText().toString());
        assertEquals("Nice news", ((TextView) news.findViewById(R.id.textContent)).getText().toString());
        news.findViewById(R.id.textOriginal).performClick();
        open = shadowOf(mc).getNextStartedActivity();
        assertEquals(ReadNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Stars tonight", ((News) open.getSerializableExtra("extra_data")).getTitle());
    }

    private static void seed(String table, String rows) throws Exception {
        BmobStore.writeTable(table, JsonParser.parseString(rows).getAsJsonArray());
    }

    /** Waits for the tab's only comment and returns its row view. */
    private static View row(FragmentPagerAdapter tabs, int tab) throws Exception {
        final ListView list = tabs.getItem(tab).getView().findViewById(R.id.listData);
        final ListAdapter data = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> data.getCount() > 0);
        assertEquals(1, data.getCount());
        return data.getView(0, null, list);
    }
}
