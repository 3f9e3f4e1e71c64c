/* Stand-in for appcompat-v7's AppCompatActivity (not in the registries): a FragmentActivity with nothing added. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
