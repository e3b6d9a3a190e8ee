// Stand-in for the QR scanner (io.github.xudaojie.qrcodelib): there is no camera scan; the text a scan
// would read comes in the starting intent's "result" extra and is returned with RESULT_OK, and
// without it the scan is cancelled.
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("result");
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
