package pridevan.gingu.pridevan.com.pridevan2;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Admin area of the session, opened by MainActivity once checkAdminSessione accepts the code.
 * Switches this device to kiosk mode (a shared voting tablet at the venue) and back: the mode is
 * sent as kioskMode with every checkSessione and checkSessionePlenaria.
 */
public class AdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        getSupportActionBar().setTitle("Area Admin");

        Switch swKioskMode = findViewById(R.id.swKioskMode);
        swKioskMode.setChecked(Utility.getInstance().kioskMode.equals("1"));
        swKioskMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.getInstance().kioskMode = isChecked ? "1" : "0";
            }
        });
    }
}
