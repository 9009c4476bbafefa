// Stand-in for iFlytek's RequestListener (not served by any registry): events, the answer's bytes
// and the end of a cloud request (error null on success).
package com.iflytek.cloud;

import android.os.Bundle;

public interface RequestListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
