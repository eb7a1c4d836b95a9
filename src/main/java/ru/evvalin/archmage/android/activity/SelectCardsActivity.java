/*
 * Card selection screen: sets the selectcards layout and starts its view controllers with
 * "standalone" set to "true".
 */
package ru.evvalin.archmage.android.activity;

import java.util.Properties;

import ru.evvalin.archmage.helper.UIHelper;
import ru.evvalin.lite.R;

public class SelectCardsActivity extends BaseActivity {

    @Override
    protected void activityOnCreate() {
        setContentView(R.layout.selectcards);
        Properties properties = new Properties();
        properties.setProperty("standalone", "true");
        UIHelper.initViewControllers(this, properties);
    }
}
