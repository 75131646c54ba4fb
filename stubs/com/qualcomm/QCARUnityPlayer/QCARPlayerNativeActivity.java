// Stand-in for Vuforia's Unity player activity, a host program this machine lacks: a plain Activity.
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;

public class QCARPlayerNativeActivity extends Activity {
}
