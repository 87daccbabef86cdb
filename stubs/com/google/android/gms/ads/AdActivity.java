// Stand-in for the AdMob SDK class AdActivity: the activity a shown AdMob ad runs in.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
