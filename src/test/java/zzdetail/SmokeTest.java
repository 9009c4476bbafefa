package zzdetail;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.lannedor.flygift.emoji.ui.activity.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        NewEmojiDetailActivity a = Robolectric.buildActivity(NewEmojiDetailActivity.class).setup().get();
        cn.lannedor.flygift.emoji.widget.ReplyView r = (cn.lannedor.flygift.emoji.widget.ReplyView) a.findViewById(cn.lannedor.flygift.emoji.R.id.reply_view);
        r.setEmojiPane(a, new EmojiKeyboard(a));
    }
}
