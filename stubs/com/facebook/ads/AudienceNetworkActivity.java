// Stand-in for the Audience Network SDK class AudienceNetworkActivity: the activity a shown ad
// runs in.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
