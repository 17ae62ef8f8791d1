// Stand-in for a provider's sign-in page (Google, LINE): answers from standin.signin.<provider> and finishes.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent().putExtras(getIntent());
        String[] account = SignIn.account(getIntent().getStringExtra("provider"));
        if (account != null) {
            result.putExtra("id", account[0]).putExtra("email", account[1]).putExtra("name", account[2]);
        }
        // No page shows; it answers and finishes within onCreate.
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
