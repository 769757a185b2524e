// Stand-in for androidx's ContextCompat.checkSelfPermission under its shrunk name: hands on to
// androidx.core.
package a.f.d;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 {

	public static int a(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
