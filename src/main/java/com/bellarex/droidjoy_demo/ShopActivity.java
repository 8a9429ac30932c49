/*
 * Runs the shop screen: it lists in-app products, lets the user buy one, shows or drops a banner
 * ad, and has a button that opens the app's store page. onCreate builds the toolbar, the ad, the
 * list adapter and its PurchaseListener, then creates the billing client, starts its connection
 * and calls loadProducts. The billing client answers asynchronously through PurchaseListener,
 * which hands the loaded inventory to ProductAdapter. Tapping a row goes through ProductViewHolder
 * and ProductAdapter to launchPurchase, whose callback reloads the products, records the purchase
 * and removes the ad. Activity results go to the billing client, and onDestroy ends its
 * connection.
 */
package com.bellarex.droidjoy_demo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bellarex.droidjoy_demo.application.DroidJoyApplication;

import advertising.AdManager;
import billing.BillingClient;
import billing.BillingClientFactory;
import billing.Inventory;
import billing.Product;
import billing.Purchase;
import billing.PurchaseCallback;
import util.DisplayUtil;
import app.storage.ServerRepository;

public class ShopActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    /**
     * Bound to this activity when the instance is built, so the store button in onCreate can use
     * it directly.
     */
    private final View.OnClickListener  storeClickListener = this::openStorePage;
    /**
     * Set only in onCreate; onActivityResult, onDestroy, launchPurchase and loadProducts all
     * dereference it, so they rely on onCreate having run.
     */
    private BillingClient               billingClient;
    /**
     * Must be set before the first loadProducts call in onCreate, because every inventory query
     * delivers its result to this listener.
     */
    private PurchaseListener            purchaseListener;

    //-- Banner handler
    private AdView adView;

    /**
     * Opens the store page on the user's device. First tries the Play Store app;
     * if this fails the link will be opened in a web browser instead.
     * @param view referencing the button that will initiate the store opening.
     */
    private void openStorePage(View view) {

        try {

            // The market scheme is handled by an installed store app; the web URL below is the
            // fallback when no app can take it.
            Uri uri                 = Uri.parse("market://details?id=com.bellarex.droidjoy");
            Intent storeIntent      = new Intent(Intent.ACTION_VIEW, uri);
                  // These flags open the store outside this activity's back stack and keep it out
                  // of the history.
                  storeIntent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            // The inner catch only covers a missing store app; if the browser fallback or anything
            // else fails, the outer catch shows the error toast.
            try {
                startActivity(storeIntent);
            }
            catch (ActivityNotFoundException anfe)
            {
                // If Google play is not installed, open the store page in a web-browser instead
                Intent startIntent = new Intent( Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=com.bellarex.droidjoy"));
                startActivity (startIntent);
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(this, getString(R.string.app_purchase_error_play_store), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Every result is handed to the billing client whatever the request code, and this happens
        // before the superclass sees it.
        billingClient.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult (requestCode, resultCode, data);
    }

    private PurchaseCallback createPurchaseCallback() {
        return new PurchaseCallback() {
            @Override
            public void onPurchased(Object data) {

                // Runs first and for any callback data, so the list is requeried even when the
                // data is not a Purchase.
                loadProducts();
                if (data instanceof Purchase)
                {
                    Purchase purchase = (Purchase) data;
                    // Stores the purchased SKU with a true flag in the server repository.
                    ServerRepository.getInstance(getApplicationContext()).saveAppInfo(purchase.sku, true);
                    Toast.makeText(ShopActivity.this, getString(R.string.app_purchase_done), Toast.LENGTH_SHORT).show();

                    // Now remove the ad
                    try {
                        // adView is non-null only when onCreate loaded an ad; if onCreate already
                        // removed the ad view, nothing is removed here. Any exception during
                        // removal is dropped, so the success toast above is already shown.
                        if(adView!=null) {
                            LinearLayout entireLayout = findViewById(R.id.entire_layout);
                            entireLayout.removeView(findViewById(R.id.ad_view));
                        }
                    }
                    catch (Exception e)
                    {
                        // empty
                    }
                }
            }

            @Override
            public void onFailed(int response, Exception exception) {

                // On failure the list is still reloaded, so rows reflect the billing client's
                // current inventory.
                Toast.makeText(ShopActivity.this, getString(R.string.app_purchase_failed), Toast.LENGTH_SHORT).show();
                loadProducts();
            }
        };
    }

    private void launchPurchase(Product product) {
        try {
            PurchaseCallback purchaseCallback = createPurchaseCallback();
            // Each purchase gets a fresh callback; the second argument is passed as null.
            billingClient.purchase(product, null, purchaseCallback);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.app_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadProducts() {
        // A new query is built and reset on every call, so it asks for exactly the SKUs from
        // DisplayUtil under the "inapp" type; the answer arrives later in purchaseListener.
        Inventory.Query query = Inventory.Query.create();
        query.reset();
        query.addSkus("inapp", DisplayUtil.getSkus());
        billingClient.queryInventoryAsync(query, purchaseListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //-- Check if we need the ad
        if(DisplayUtil.isAdFree(ServerRepository.getInstance(getApplication())))
        {
            LinearLayout entireLayout = findViewById(R.id.entire_layout);
            entireLayout.removeView(findViewById(R.id.ad_view));
        }
        else
        {
            adView = findViewById(R.id.ad_view);
            AdRequest adRequest = AdManager.getInstance().createAdRequest();
            adView.loadAd(adRequest);
        }

        // setup the buttons
        final Button storeButton = (Button) findViewById(R.id.btn_store);
        storeButton.setOnClickListener(storeClickListener);

        // Start preparing the RecyclerView to display the products
        ProductAdapter adapter = new ProductAdapter();
        // The listener keeps the adapter so later inventory results can replace what the list
        // shows.
        purchaseListener = new PurchaseListener(adapter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Continue with the billing setup
        billingClient = BillingClientFactory.create(this, DroidJoyApplication.from(this).getBilling());
        billingClient.startConnection();
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is ended before the activity is torn down.
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow acts as back; the call still falls through to the superclass
            // below.
            case android.R.id.home:

                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the loaded in-app inventory to the adapter, if it was loaded.
     */
    private static class PurchaseListener implements Inventory.Listener {

        private final ProductAdapter adapter;

        private PurchaseListener(ProductAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onInventoryLoaded(Inventory.Result result) {
            Inventory.ProductInventory inventory =
                    result.getProductInventory("inapp");
            // An inventory that did not load is ignored, so the adapter keeps whatever inventory
            // it had before.
            if (!inventory.loaded) {
                return;
            }
            adapter.setInventory(inventory);
        }
    }

    private class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        private final LayoutInflater inflater = LayoutInflater.from(ShopActivity.this);
        /**
         * Starts from the shared result's "inapp" inventory, so the adapter has an inventory
         * object before the first query returns.
         */
        private Inventory.ProductInventory inventory =
                Inventory.Result.getInstance().getProductInventory("inapp");

        private void setInventory(Inventory.ProductInventory inventory) {
            this.inventory = inventory;
            // Rebinds every row, which also refreshes the owned (strike-through) state.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return inventory.getProducts().size();
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ProductViewHolder holder, int position) {
            Product product = inventory.getProducts().get(position);
            // The owned flag decides whether the row's name and price are struck through.
            holder.bind(product, inventory.isOwned(product));
        }

        public void onProductClicked(Product product) {
            // A purchase is launched only when the inventory holds no PURCHASED purchase for this
            // product; tapping an owned product does nothing.
            if (inventory.getPurchase(product, Purchase.State.PURCHASED) == null) {
                launchPurchase(product);
            }
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View row = inflater.inflate(R.layout.row_product, parent, false);
            return new ProductViewHolder(row, this);
        }
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final View itemView;
        private final ProductAdapter adapter;
        private final TextView nameView;
        private final TextView priceView;
        private final TextView descriptionView;
        private final ImageView iconView;
        private Product product;

        /**
         * Get an image resource based on the product details.
         * @param product Product details
         * @return Drawable to show for the product
         */
        private Drawable resolveIcon(Product product)
        {
            try {
                // Matches the substring anywhere in the id and is checked before "layouts", so an
                // id containing both gets the noad icon.
                if (product.details.id.contains("ad")) {
                    return ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.noad, null);
                }

                if (product.details.id.contains("layouts")) {
                    return ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.layouts, null);
                }
            }
             catch(Exception e){}

            // The fallback is a solid ColorDrawable whose ARGB value is the sum of the title and
            // price hash codes, so equal title and price always give the same color.
            return new ColorDrawable(product.title.hashCode()+product.price.hashCode());
        }

        /**
         * Get a display name of the product. Only cut up to the first (.
         * @param product product details
         * @return Displayable string
         */
        private String getDisplayName(Product product)
        {
            // Only a "(" after the first character trims the title; for "No Ads (Pro)" the result
            // is "No Ads " with its trailing space, while "(Pro)" stays whole.
            int index = product.title.indexOf("(");
            return index > 0 ? product.title.substring(0, index):product.title;
        }

        private static void setStrikeThrough(TextView text, boolean strikeThrough) {
            // OR sets the strike flag and AND with its complement clears it; clearing matters
            // because recycled holders may keep the flag from an owned row.
            int paintFlags = text.getPaintFlags();
            text.setPaintFlags(strikeThrough
                    ? paintFlags | Paint.STRIKE_THRU_TEXT_FLAG
                    : paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        void bind(Product product, boolean owned) {
            // Kept so onClick knows which product this row shows.
            this.product = product;
            nameView.setText(getDisplayName(product));
            priceView.setText(product.price);
            setStrikeThrough(nameView, owned);
            setStrikeThrough(priceView, owned);
            descriptionView.setText(product.description);
            iconView.setImageDrawable(resolveIcon(product));
        }

        ProductViewHolder(View itemView, ProductAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.title_view);
            priceView = itemView.findViewById(R.id.price_view);
            descriptionView = itemView.findViewById(R.id.description_view);
            iconView = itemView.findViewById(R.id.icon_view);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder that has never been bound has no product, so the click is ignored.
            if (product == null) {
                return;
            }
            adapter. onProductClicked(product);
        }
    }
}
