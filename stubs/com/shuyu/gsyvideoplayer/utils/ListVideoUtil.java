// Stand-in for GSYVideoPlayer's ListVideoUtil (not served by any registry). The app only declares
// a field of this type (VideoBaseAdapter) and never calls it.
package com.shuyu.gsyvideoplayer.utils;

/**
 * Has no members, unlike the library's ListVideoUtil.
 */
public class ListVideoUtil {
}
