/*
 * Shows the help menu: five rows that each open either a web page or another help screen. onCreate
 * inflates the layout and sets up a custom action bar with a back arrow. It then points every row
 * at one shared listener, which picks the action from the clicked view's id. The FAQ, terms and
 * privacy rows open a fixed URL through CommonUtils.openUrl. The contact and app info rows start
 * ContactUsActivity and AppInfoActivity, passing this screen's name as the origin.
 */
package com.pelvilia.android.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvilia.android.R;
import com.pelvilia.android.util.CommonUtils;

public class HelpActivity extends AppCompatActivity {
    private View faqItem;
    private View contactItem;
    private View termsItem;
    private View privacyItem;
    private View appInfoItem;

    /**
     * Shared by all five rows; a view whose id matches no case is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_faq:
                    CommonUtils.openUrl(HelpActivity.this, "HelpActivity", "https://www.appsite.example/FAQs/faqforandroid.html");
                    break;
                case R.id.ll_contact_us:
                     ContactUsActivity.start(HelpActivity.this, "HelpActivity");
                    break;
                case R.id.ll_terms_and_conditions:
                    CommonUtils.openUrl(HelpActivity.this, "HelpActivity", "https://www.appsite.example/Terms/terms.html");
                    break;
                case R.id.ll_privacy_policy:
                    CommonUtils.openUrl(HelpActivity.this, "HelpActivity", "https://www.appsite.example/Privacy/privacy.html");
                    break;
                case R.id.ll_app_info:
                     AppInfoActivity.start(HelpActivity.this, "HelpActivity");
                    break;
            }
        }
    };

    /*Start activity with passed parameters*/
    public static void start(Context context, String activityNameOfOrigin){
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("from_activity", activityNameOfOrigin);
        context.startActivity(intent);
    }
    /**
     * If the theme supplies no action bar, the custom title and back arrow are skipped.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // ContactUsActivity uses the same custom_action_bar_4 layout; only the title text
            // differs.
            actionBar.setCustomView(R.layout.custom_action_bar_4);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.hideActionBarShadow(actionBar);
            View view = actionBar.getCustomView();
            ImageView backIcon = view.findViewById(R.id.img_action_back);
            TextView screenTitle = view.findViewById(R.id.txt_screen_title);
            screenTitle.setText("Help");
            backIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                    // The back arrow behaves like the system back button, closing this screen.
                    onBackPressed();
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the rows are looked up, or findViewById returns null and
        // setting the listeners fails.
        setContentView(R.layout.activity_help);
        setupActionBar();

        faqItem = findViewById(R.id.ll_faq);
        contactItem = findViewById(R.id.ll_contact_us);
        termsItem = findViewById(R.id.ll_terms_and_conditions);
        privacyItem = findViewById(R.id.ll_privacy_policy);
        appInfoItem = findViewById(R.id.ll_app_info);

        faqItem.setOnClickListener(itemClickListener);
        contactItem.setOnClickListener(itemClickListener);
        termsItem.setOnClickListener(itemClickListener);
        privacyItem.setOnClickListener(itemClickListener);
        appInfoItem.setOnClickListener(itemClickListener);
    }

}
