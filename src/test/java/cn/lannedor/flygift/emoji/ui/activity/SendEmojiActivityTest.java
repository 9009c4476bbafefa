/*
 * Drives the send sheet end to end under Robolectric with native graphics. Four solid 320-pixel
 * frames are stitched by EmojiConverter into one JPEG strip. The strip's path and a duration of
 * 120 go to SendEmojiActivity in its intent, and the WeChat button is clicked. The GIF path is
 * then taken from the recorded WeChat request and checked with the JDK's ImageIO GIF reader. Last,
 * the "make another" button's hand-off to the camera screen is checked.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.tools.EmojiConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendEmojiActivityTest {

    /** The sheet turns the saved strip into a watermarked GIF89a at the emoji's delay and sends it to WeChat. */
    @Test
    public void stripIsSentToWechatAsGif() throws Exception {
        // Four different colours, one per strip cell, so the frame count read back from the GIF
        // can be checked against four.
        List<Bitmap> frames = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            frames.add(frame);
        }
        File strip = EmojiConverter.stitchAndSaveJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "sent" + System.nanoTime() + ".jpg").getPath(), frames, 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmojiActivity.class)
                .putExtra("url", strip.getPath()).putExtra("duration", 120)
                .putExtra("title", "Sent").putExtra("shareurl", "http://m.emojiapp.example/x");
        SendEmojiActivity activity = Robolectric.buildActivity(SendEmojiActivity.class, intent).setup().get();
        CameraActivityTest.shoot(activity, "send");
        // Cleared just before the click so that index 0 below is the request this click made.
        WXAPIFactory.sentRequests.clear();
        activity.findViewById(R.id.ll_share_wechat).performClick();
        // The request need not exist when performClick returns, so it is polled for up to 20 s and
        // the test fails if none comes.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return !WXAPIFactory.sentRequests.isEmpty();
            }
        }, 20000));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        String gif = ((WXEmojiObject) req.message.mediaObject).emojiPath;

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(gif)));
        assertEquals(4, reader.getNumImages(true));
        // The 320-pixel source frames must come out at 300 by 300 in the sent GIF.
        assertEquals(300, reader.getWidth(0));
        assertEquals(300, reader.getHeight(0));
        // Only the fourth frame's native metadata is read. GIF delays count hundredths of a
        // second, so the duration 120 passed in (milliseconds) must appear as delayTime 12.
        IIOMetadata meta = reader.getImageMetadata(3);
        Node root = meta.getAsTree(meta.getNativeMetadataFormatName());
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("GraphicControlExtension")) {
                assertEquals("12", n.getAttributes().getNamedItem("delayTime").getNodeValue());
            }
        }

        // "make another" goes back to the camera screen and closes the making screens
        activity.findViewById(R.id.btn_make_emoji).performClick();
        // The camera must be started with the customer flag set, and the sheet itself must be
        // finishing.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("camera:activity:customer", false));
        assertTrue(activity.isFinishing());
    }
}
