package cn.lannedor.flygift.emoji.tools;

import android.app.Application;

public class ContactUtil extends Application {
}
