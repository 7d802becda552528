/*
 * Shows one inspiration product. onCreate reads a parcelled Wish from the launching intent. When
 * the source name matches the splash screen or the messaging service tag, it hides the product
 * layout and fetches fresh details from the server first; otherwise it binds the parcel straight
 * away. bindProduct is the one place that pushes a Wish into the name, description, picture,
 * attribute icons, shop button and like heart, and loadProduct feeds it from its callback. The
 * wishProduct field is shared state: a successful reload replaces it, and the add-wish, suggest,
 * like and like-count handlers read it. onStart wires those handlers after onCreate has found the
 * views.
 */
package com.pelvilia.android.inspiration_board;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ApiRequests2;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.api.ResponseCallback;
import com.pelvilia.android.adapters.AttributeIconAdapter;
import com.pelvilia.android.logging.AnalyticsEvents;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.RecyclerItemTouchListener;
import com.pelvilia.android.firebase.MyFirebaseMessagingService;
import com.pelvilia.android.like.LikeDetailsActivity;
import com.pelvilia.android.suggest.CreateSuggestActivity;
import com.pelvilia.android.wish.ItemPreview;
import com.pelvilia.android.wish.ShareData;
import com.pelvilia.android.wish.TimedFlag;
import com.pelvilia.android.wish.Wish;
import com.pelvilia.android.wish.add_wish.AddWishActivity;

import java.util.ArrayList;
import java.util.List;

public class InspireDetailsActivity extends AppCompatActivity implements ScreenHost {

    // UI elements
    private View rootView;
    /**
     * Hidden by onCreate while the first remote load runs, and made visible again at the end of
     * bindProduct.
     */
    private View productLayout;
    /**
     * Pull-to-refresh calls loadProduct(false); hideProgress stops its spinner when the request
     * returns.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private ImageView productImage;

    private MaterialButton addWishButton;
    private MaterialButton addSuggestButton;
    /**
     * Its label switches between "Shop Now" and "Donate Now" in bindProduct, and it is hidden when
     * the product has no note URL.
     */
    private MaterialButton shopNowButton;

    private TextView descriptionText;
    private TextView nameText;

    // Attributes list
    private RecyclerView attributesRecycler;
    /**
     * Receives the product's raw tag strings in bindProduct and draws them as a horizontal icon
     * row.
     */
    private AttributeIconAdapter attributesAdapter;
    /**
     * Kept in a field so onStart can remove the previous listener before adding a new one;
     * otherwise each return to the foreground would stack another listener on the same list.
     */
    private RecyclerView.OnItemTouchListener attributesTouchListener = null;

    // Like items
    private View likeLayout;
    private ImageView likeImage;
    /**
     * Shows the formatted like count and opens the like details screen when tapped; hidden when
     * the count is zero.
     */
    private TextView likeCountText;

    // Extra items
    private Snackbar snackbar;

    // Type of incoming data
    private String categoryOfData = "";
    /**
     * Current product; onCreate sets it from the intent parcel, loadProduct replaces it with the
     * server copy, and likeProduct stores the new like flag on it.
     */
    private Wish wishProduct = null;
    /**
     * True from the moment a like toggle request starts until its callback runs; the like click
     * handler drops taps while it is set, so only one toggle request is in flight.
     */
    private boolean likeInProgress = false;
    /**
     * Set when the tag dialog opens and cleared by its dismiss listener, so item clicks open at
     * most one dialog at a time.
     */
    private boolean tagDialogShowing = false;
    private Dialog tagDialog = null;

    /**
     * Method definition to hide progress indicator
     */
    private void hideProgress() {
        // Stops both indicators, the centre spinner and the pull-to-refresh animation, so the same
        // call ends a load whichever way it was started.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Method definition to display progress indicator
     */
    private void showProgress() {
        // Only the centre spinner is shown here; pull-to-refresh draws its own animation, which is
        // why a swipe calls loadProduct(false).
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method definition to build a list of details of inspire tags
     *
     * @return List<InspireTag>
     */
    private List<InspireTag> buildTagList() {
        // Builds the fixed list of ten tag explanations shown in the dialog, whatever tags the
        // product carries. Ids run "1" to "10" with rank 0, and each title matches a lowercase
        // case in InspireTagAdapter's icon switch, e.g. "Carbon Neutral" becomes "carbon neutral".
        List<InspireTag> attributes = new ArrayList<>();
        attributes.add(new InspireTag("1", 0, "Organic", getResources().getString(R.string.organic_desc)));
        attributes.add(new InspireTag("2", 0, "Ecofriendly", getResources().getString(R.string.ecofriendly_desc)));
        attributes.add(new InspireTag("3", 0, "Vegan", getResources().getString(R.string.vegan_desc)));
        attributes.add(new InspireTag("4", 0, "Carbon Neutral", getResources().getString(R.string.carbon_neutral_desc)));
        attributes.add(new InspireTag("5", 0, "Recycled", getResources().getString(R.string.recycled_desc)));
        attributes.add(new InspireTag("6", 0, "Recyclable", getResources().getString(R.string.recyclable_desc)));
        attributes.add(new InspireTag("7", 0, "Charity", getResources().getString(R.string.charities_desc)));
        attributes.add(new InspireTag("8", 0, "Social Fairness", getResources().getString(R.string.social_fairness_desc)));
        attributes.add(new InspireTag("9", 0, "Minimal Wastage", getResources().getString(R.string.minimal_wastage_desc)));
        attributes.add(new InspireTag("10", 0, "Wellness", getResources().getString(R.string.wellness_desc)));

        return attributes;
    }

    /**
     * Method definition to reload the details of the current product
     */
    private void loadProduct(boolean displayLoading) {
        // displayLoading is false for pull-to-refresh, because the swipe layout is already showing
        // its own spinner.
        if (displayLoading) {
            showProgress();
        }
        // Sends the current wishProduct so the request can identify the product; on success the
        // callback swaps in the server copy and rebinds every view from it.
        ApiRequests2.loadInspirationProductDetails(this, wishProduct, new ResponseCallback<Wish>() {
            @Override
            public void onResult(int responseCode, Wish product, String errorMessage) {
                if (responseCode == 200) {
                    // A 200 with no body leaves the product already on screen unchanged.
                    if (product != null) {
                        // Bind product to UI
                        wishProduct = product;
                        bindProduct(product);
                    }
                } else {
                    // showMessage drops null or blank messages, so a failure without text shows no
                    // Snackbar.
                    showMessage(errorMessage, Snackbar.LENGTH_SHORT);
                }
                // Runs on success and failure alike, so neither the spinner nor the swipe
                // animation is left running.
                hideProgress();
            }
        });
    }

    /**
     * Method definition to create an explicit intent for this Activity
     *
     * @return Intent
     */
    public static Intent createIntent(Context context, String sourceActivity, Wish productInspire) {

        // The three extras use the keys that onCreate reads back, and the category is fixed to
        // STR_INSPIRE_PRODUCT. A sourceActivity of SplashScreenActivity or the messaging service
        // tag makes the new screen fetch fresh details instead of binding the parcel.
        Intent intentProductDetails = new Intent(context, InspireDetailsActivity.class);
        intentProductDetails.putExtra("from_activity", sourceActivity);
        intentProductDetails.putExtra("category_of_data", "STR_INSPIRE_PRODUCT");
        intentProductDetails.putExtra("STR_WISH_PARCEL", productInspire);

        return intentProductDetails;
    }

    /**
     * Reads wishProduct.getId(), so it needs a bound product; the like click handler calls it only
     * when no toggle is pending.
     */
    private void likeProduct() {
        // Set before the request so repeated taps on the heart are ignored until the callback
        // clears it.
        likeInProgress = true;
        ApiRequests2.toggleLike(this, wishProduct.getId(), new ResponseCallback<TimedFlag>() {
            @Override
            public void onResult(int responseCode, TimedFlag timedFlag, String error) {
                likeInProgress = false;
                if (responseCode == 200) {
                    if (timedFlag != null) {
                        // The flag carries the like state: isEnabled picks the filled or empty
                        // heart, and its timestamp field is read here as the like count.
                        boolean isLiked = timedFlag.isEnabled();
                        long likeCount = timedFlag.getTimestamp();
                        if (isLiked) {
                            Glide.with(likeImage.getContext()).load(R.drawable.ic_heart_filled_2).into(likeImage);
                        } else {
                            Glide.with(likeImage.getContext()).load(R.drawable.ic_heart_2).into(likeImage);
                        }
                        showLikeCount(likeCount);
                        // Keeps wishProduct's like state in step with the screen, so the like
                        // details screen opened from the count gets the updated flag.
                        wishProduct.setTimedFlag(timedFlag);
                    } else {
                        // A 200 without a flag hides the count but leaves the heart image as it
                        // was.
                        showLikeCount(0);
                    }
                } else {
                    // On failure the heart and count stay as they were and only the message is
                    // shown.
                    showMessage(error, Snackbar.LENGTH_LONG);
                }
            }
        });
    }

    private void showTagDialog() {
        // Does nothing when the product has no tags. This matches bindProduct, which hides the
        // attribute row in that case.
        if (wishProduct != null && wishProduct.getTags() != null && !wishProduct.getTags().isEmpty()) {
            // Set before the dialog is built so further item clicks are ignored; only the dismiss
            // listener below clears it.
            tagDialogShowing = true;
            // Creating AlertDialog Builder instance
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LayoutInflater li = LayoutInflater.from(builder.getContext());

            // Setup view elements of custom AlertDialog layout
            @SuppressLint("InflateParams") View view = li.inflate(R.layout.icon_details_dialog, null, false);
            RecyclerView recyclerView = view.findViewById(R.id.rv_tags);
            ImageView img_close_dialog = view.findViewById(R.id.img_close_dialog);

            // Pass view to AlertDialog builder instance
            builder.setView(view);

            // Setup attributes list
            InspireTagAdapter recyclerViewAdapter = new InspireTagAdapter(false);
            // false turns off the adapter's fall-down animation for the dialog rows.
            recyclerView.setAdapter(recyclerViewAdapter);

            // Lists all ten tag explanations from buildTagList, not only the tags this product
            // carries.
            recyclerViewAdapter.submitList(buildTagList());

            tagDialog = builder.create();

            img_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing here also fires the dismiss listener, which resets
                    // tagDialogShowing.
                    tagDialog.dismiss();
                }
            });
            // Runs however the dialog is dismissed, including the close icon, so the next item
            // click can open it again.
            tagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    tagDialogShowing = false;
                }
            });
            // Clears the window's default background so only the inflated layout's own background
            // is drawn.
            Window window = tagDialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setBackgroundColor(Color.TRANSPARENT);
            }
            tagDialog.show();
        }
    }

    private void showLikeCount(long likeCount) {
        // Counts of zero or less hide the label. A positive count is formatted by
        // CommonUtils.formatLikes and makes the label open the like details screen for the current
        // wishProduct.
        if (likeCount > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(CommonUtils.formatLikes(likeCount));
            // Set anew on each call, replacing the previous listener on the label.
            likeCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentLikeDetails = LikeDetailsActivity.createIntent(InspireDetailsActivity.this, "InspireDetailsActivity", wishProduct);
                    startActivity(intentLikeDetails);
                }
            });
        } else {
            likeCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Method definition to setup custom Action Bar view on current screen
     */
    private void setupActionBar() {

        // Setup the action bar
        ActionBar ab = getSupportActionBar();
        // Skipped when the activity has no support action bar, leaving the default title and no
        // custom back arrow.
        if (ab != null) {
            ab.setCustomView(R.layout.custom_action_bar_4);
            ab.setDisplayShowCustomEnabled(true);

            //Remove any shadow on the Action Bar
            CommonUtils.hideActionBarShadow(ab);

            // Grab the action bar's custom view so we can customize it as needed.
            View abView = ab.getCustomView();

            ImageView imageView = abView.findViewById(R.id.img_action_back);
            TextView screenTitle = abView.findViewById(R.id.txt_screen_title);
            screenTitle.setText("Product Details");

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The custom back arrow behaves like the system back action.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Called from onCreate with the parcel and from loadProduct with the server copy. It resets
     * every product view, so rebinding the same or a newer product is allowed.
     */
    private void bindProduct(final Wish product) {
        final String productId = product.getId();
        final String productName = product.getTitle();
        final String productDes = product.getDescription();
        // The product's note field is used as the shop link.
        final String productURL = product.getNote();
        final List<String> productTags = product.getTags();

        nameText.setText(productName);
        descriptionText.setText(productDes);
        String shopButtonText = "Shop Now";
        // A creator image value of "donate", in any letter case, relabels the button for donation;
        // null or any other value keeps "Shop Now".
        if (product.getCreatorImage() != null && product.getCreatorImage().equalsIgnoreCase("donate")) {
            shopButtonText = "Donate Now";
        }
        shopNowButton.setText(shopButtonText);

        // The picture URL is the product id placed between a stored prefix and suffix for the
        // large size; for id "42" it is urlParts[0] + "42" + urlParts[1].
        String[] urlParts = ImageUrlStore.getInspireProductPicUrls("key_large_suffix");
        String picUrl = urlParts[0] + productId + urlParts[1];
        // Uses the application context, so the request follows the app's lifecycle rather than
        // this activity's. No placeholder is set, and disk caching is off, so each bind downloads
        // the picture again.
        Glide
                .with(productImage.getContext().getApplicationContext())
                .load(ApiClient.createUrlWithHeaders(picUrl))
                .placeholder(null)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException("InspireDetailsActivity", e + "");
                        // Returning true marks the failure as handled, so Glide does not apply an
                        // error drawable to productImage.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug("InspireDetailsActivity", resource + "");
                        return false;
                    }
                })
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logException("InspireDetailsActivity", e + "");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug("InspireDetailsActivity", resource + "");
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(productImage);

        // Populate attributes list
        if (productTags != null && !productTags.isEmpty()) {
            // Tag strings go to the icon row as they are; a null or empty list hides the row.
            attributesRecycler.setVisibility(View.VISIBLE);
            attributesAdapter.setAttributes(productTags);
        } else {
            attributesRecycler.setVisibility(View.GONE);
        }

        // The shop button is only shown when the note holds a link.
        if (!CommonUtils.isNullOrEmpty(productURL)) {
            shopNowButton.setVisibility(View.VISIBLE);
            shopNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Report product click
                    ShareData shareData = new ShareData("product", product.getNote(), product.getId(), "", "");
                    // Reports the click as a product share before opening the link; the null
                    // callback means no result is handled here.
                    ApiRequests2.shareWish(InspireDetailsActivity.this, shareData, null);

                    // Open inspiration URL
                    CommonUtils.openUrl(InspireDetailsActivity.this, "InspireDetailsActivity", productURL);
                    AnalyticsEvents.logInspirationShopNowClick(InspireDetailsActivity.this);
                }
            });
        } else {
            shopNowButton.setVisibility(View.GONE);
        }

        // A product without a flag is shown as not liked, with the count hidden.
        if (product.getTimedFlag() != null) {
            boolean isLiked = product.getTimedFlag().isEnabled();
            long likeCount = product.getTimedFlag().getTimestamp();
            Glide.with(likeImage.getContext()).load(isLiked ? R.drawable.ic_heart_filled_2 : R.drawable.ic_heart_2).into(likeImage);
            showLikeCount(likeCount);
        } else {
            Glide.with(likeImage.getContext()).load(R.drawable.ic_heart_2).into(likeImage);
            showLikeCount(0);
        }

        // Make product layout visible
        if (productLayout.getVisibility() != View.VISIBLE) {
            // Reveals the layout that onCreate hid before a remote load; when the parcel is bound
            // directly it is normally already visible.
            productLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(String errorMessage, int displayDuration) {
        // Reuses the single Snackbar made in onCreate. Null or blank messages are dropped, and
        // calls before onCreate creates it do nothing.
        if (snackbar != null) {
            if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                snackbar.setText(errorMessage)
                        .setDuration(displayDuration)
                        .show();
            }
        }
    }

    @Override
    public String getTag() {
        return "InspireDetailsActivity";
    }

    /**
     * The activity itself is the context handed to API requests and dialog builders through
     * ScreenHost.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookups below depend on this layout's ids, so they must follow setContentView.
        setContentView(R.layout.activity_inspire_details);

        // Grab root view reference
        rootView = findViewById(R.id.root_view);
        productLayout = findViewById(R.id.ll_product);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress_circular);
        descriptionText = findViewById(R.id.txt_des);
        nameText = findViewById(R.id.txt_name);
        productImage = findViewById(R.id.img_pic);
        likeLayout = findViewById(R.id.ll_like);
        likeImage = findViewById(R.id.img_like);
        likeCountText = findViewById(R.id.txt_like_count);
        addWishButton = findViewById(R.id.btn_add_wish);
        addSuggestButton = findViewById(R.id.btn_add_suggest);
        shopNowButton = findViewById(R.id.btn_shop_now);

        // Hide progress
        hideProgress();

        // Setup attributes list
        attributesRecycler = findViewById(R.id.rv_attributes);
        // Horizontal row of tag icons; the adapter starts with no tags until bindProduct supplies
        // them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        attributesRecycler.setLayoutManager(layoutManager);
        attributesAdapter = new AttributeIconAdapter(null, true);
        attributesRecycler.setAdapter(attributesAdapter);

        // Create Snackbar
        snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT);

        // Setup custom action bar
        setupActionBar();

        // Read incoming intent data
        Intent incomingIntent = getIntent();
        // Without extras no product is loaded or bound.
        if (incomingIntent != null && incomingIntent.getExtras() != null) {

            // Grab source activity name from incoming intent
            String sourceActivity = incomingIntent.getStringExtra("from_activity");
            categoryOfData = incomingIntent.getStringExtra("category_of_data");

            // Retrieve product details from intent
            wishProduct = incomingIntent.getParcelableExtra("STR_WISH_PARCEL");

            // A missing product or an empty id leaves nothing to show, so the screen closes at
            // once.
            if (wishProduct == null || TextUtils.isEmpty(wishProduct.getId())) {
                // Close activity
                onBackPressed();
            } else {
                // For these two sources the parcel is refreshed from the server, and the layout
                // stays hidden until loadProduct's callback binds the result. All other sources
                // bind the parcel directly.
                if (sourceActivity.equalsIgnoreCase("SplashScreenActivity") ||
                        sourceActivity.equalsIgnoreCase(MyFirebaseMessagingService.logTag)) {
                    productLayout.setVisibility(View.GONE);
                    loadProduct(true);
                } else {
                    bindProduct(wishProduct);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Listeners are attached here, after onCreate has found every view, and re-attached on
        // each start, replacing the earlier ones.
        super.onStart();

        // Setup pull to refresh listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Passes false because the swipe layout already shows its own spinner.
            @Override
            public void onRefresh() {
                // Refresh product details
                loadProduct(false);
            }
        });

        // Handle add wish click
        addWishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears events, gifts and pledges and sets a product preview on wishProduct
                // itself before handing it on. The same object is changed, so later reads on this
                // screen see the cleared lists too.
                wishProduct.setEvents(new ArrayList<>());
                wishProduct.setGifts(new ArrayList<>());
                wishProduct.setPledges(new ArrayList<>());
                wishProduct.setPreview(new ItemPreview("product", wishProduct.getId(), "", ""));

                // Log analytics event
                AnalyticsEvents.logInspirationAddToWishClick(InspireDetailsActivity.this);

                // AddWishActivity gets the same category string that createIntent puts in this
                // screen's intent.
                Intent intentAddWish = AddWishActivity.createIntent(InspireDetailsActivity.this, "InspireDetailsActivity",
                        "STR_INSPIRE_PRODUCT", wishProduct);
                startActivity(intentAddWish);
            }
        });

        // Handle add suggestion click
        addSuggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prepares wishProduct the same way as the add-wish handler before it is sent to
                // the suggestion screen.
                wishProduct.setEvents(new ArrayList<>());
                wishProduct.setGifts(new ArrayList<>());
                wishProduct.setPledges(new ArrayList<>());
                wishProduct.setPreview(new ItemPreview("product", wishProduct.getId(), "", ""));

                // Log analytics event
                AnalyticsEvents.logInspirationAddSuggestClick(InspireDetailsActivity.this);

                Intent intentAddSuggest = CreateSuggestActivity.newIntent(InspireDetailsActivity.this, "InspireDetailsActivity", wishProduct);
                startActivity(intentAddSuggest);
            }
        });

        // Setup tag item click listener on attributes list
        if (attributesTouchListener != null) {
            // Removes the listener added by the previous onStart so taps are not handled twice.
            attributesRecycler.removeOnItemTouchListener(attributesTouchListener);
        }
        attributesTouchListener =
                new RecyclerItemTouchListener(this, attributesRecycler, new RecyclerItemTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemDoubleTap(View view, int position) {
                        AppLogger.logDebug("InspireDetailsActivity", "onDoubleTap() -->> position = " + position);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        AppLogger.logDebug("InspireDetailsActivity", "onItemClick() -->> position = " + position);
                        // Any position opens the same dialog of all tags; the position is only
                        // logged.
                        if (!tagDialogShowing) {
                            showTagDialog();
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        AppLogger.logDebug("InspireDetailsActivity", "onItemLongClick() -->> position = " + position);
                    }
                });
        attributesRecycler.addOnItemTouchListener(attributesTouchListener);

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a toggle request is still pending.
                if (!likeInProgress) {
                    // Mark like and display count
                    likeProduct();
                }
            }
        });
    }
}
