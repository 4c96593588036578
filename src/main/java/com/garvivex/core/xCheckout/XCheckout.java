/*
 * Holds the state of one checkout in a single shared instance: the checkout mode, the list of
 * products being bought, and a Bundle of string, boolean, int and list values read through typed
 * getters and setters. Screens get the instance through getInstance or initializeWith, fill in
 * items and values, and then call proceed. proceed opens the shipping screen when any item
 * requires shipping, and the summary screen otherwise. Values set with isPersist are also kept in
 * a second Bundle, which every initialize call copies back into the working Bundle, so they
 * survive clearExtras and clearAll until destroy. Totals are computed from item prices, selected
 * quantities and the shipping price unless an explicit value was stored.
 */
package com.garvivex.core.xCheckout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garvivex.core.XAppRedirection;
import com.garvivex.models.CountryModel;
import com.garvivex.models.Products.Product;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Constructors are private, so an instance can only come from the static methods, which all hand
 * out the same object until destroy sets the reference to null.
 */
public class XCheckout {



    /*
    * STATIC METHODS
    * */

    private static XCheckout xCheckout;

    /**
     * Same as initialize; the mode and items of an existing instance are left unchanged.
     */
    public static XCheckout getInstance(){
        return initialize();
    }

    /**
     * Delegates to initializeWith, so the mode of the shared instance is replaced by the given
     * one.
     */
    public static XCheckout getInstanceFor(CheckoutMode checkoutMode){
        return initializeWith(checkoutMode);
    }

    /**
     * Creates the instance on first use with mode Unknown and empty state. On every call, new or
     * not, the persisted values are copied over extras and replace any extras entry under the same
     * key. For example, after setShippingCity("Rome", true) and clearExtras, the next initialize
     * makes getShippingCity return "Rome" again.
     */
    public static XCheckout initialize(){
        if(xCheckout==null){
            xCheckout = new XCheckout();
        }
        //Put Extra
        xCheckout.extras.putAll(xCheckout.persistExtra);

        return xCheckout;
    }

    /**
     * The mode is set again after creation so that a call on an existing instance also switches
     * the mode; persisted values are then merged in as in initialize.
     */
    public static XCheckout initializeWith(CheckoutMode checkoutMode){
        if(xCheckout==null){
            xCheckout = new XCheckout(checkoutMode);
        }
        xCheckout.setCheckoutMode(checkoutMode);
        //Put Extra
        xCheckout.extras.putAll(xCheckout.persistExtra);

        return xCheckout;
    }

    /**
     * On an existing instance the item list is replaced by a copy of the given one, so items added
     * earlier are dropped; a null list leaves the cart empty.
     */
    public static XCheckout initializeWith(CheckoutMode checkoutMode, ArrayList<Product> checkoutItems){
        if(xCheckout==null){
            xCheckout = new XCheckout(checkoutMode,checkoutItems);
        }
        xCheckout.setCheckoutMode(checkoutMode);
        xCheckout.setCheckoutItems(checkoutItems);

        //Put Extra
        xCheckout.extras.putAll(xCheckout.persistExtra);

        return xCheckout;
    }

    /**
     * reset runs before the reference is dropped, so any holder of the old object also sees it
     * emptied, persisted values included; the next static call builds a fresh instance.
     */
    public static void destroy(){
        if(xCheckout!=null){
            xCheckout.reset();
        }
        xCheckout = null;
    }




    /*
    * CONSTRUCTOR
    * */

    private XCheckout(){
        // Each constructor creates its own list and Bundles, which reset and the clear methods
        // later empty in place rather than replace.
        checkoutMode = CheckoutMode.Unknown;
        checkoutItems = new ArrayList<>();
        extras = new Bundle();
        persistExtra = new Bundle();
    }

    private XCheckout(CheckoutMode checkoutMode){
        this.checkoutMode =  checkoutMode == null ? CheckoutMode.Unknown : checkoutMode;
        checkoutItems = new ArrayList<>();
        extras = new Bundle();
        persistExtra = new Bundle();
    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach the checkout.
     */
    private XCheckout(CheckoutMode checkoutMode, ArrayList<Product> checkoutItems){
        this.checkoutMode =  checkoutMode == null ? CheckoutMode.Unknown : checkoutMode;
        if(checkoutItems!=null){
            this.checkoutItems = new ArrayList<>(checkoutItems);
        }
        else{
            this.checkoutItems = new ArrayList<>();
        }
        extras = new Bundle();
        persistExtra = new Bundle();
    }

    /**
     * Unlike clearAll, this also empties persistExtra, so nothing is restored by the next
     * initialize.
     */
    private void reset(){
        checkoutMode = CheckoutMode.Unknown;
        checkoutItems.clear();
        extras.clear();
        persistExtra.clear();
    }




    /*
    * HELPER CLASSES
    * */

    public enum CheckoutMode {
        StarterPack,
        DataPlan,
        CountryPlan,
        WalletCredits,
        Recommender,
        Redemption,
        PlanValidity,
        /**
         * Used by the constructors and by reset whenever no mode is given.
         */
        Unknown
    }

    /**
     * This is the shape sent as JSON: the product's id, selected quantity and type.
     */
    public static class SimpleItem{
        /**
         * Overwritten from the product's selected quantity in getCheckoutItemsJson, so this
         * default of 1 applies only to items built elsewhere.
         */
        public int qty = 1;
        public String id;
        public String type;
    }

    /**
     * Gson uses these field names as the JSON keys in getCheckoutShippingInfoJson, so renaming a
     * field changes the JSON that is produced.
     */
    public static class Shipping{
        public String name;
        public String mobile;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String postal;
        public String shipment_code;
        public String country_id;
        public String tax_type;
        public String tax_id;
    }



    /*
    * ATTRIBUTES AND GETTERS SETTERS
    * */

    private Bundle extras;
    /**
     * Holds only values stored with isPersist set. Only the static initialize methods read it
     * back, and only reset empties it.
     */
    private Bundle persistExtra;

    @NonNull
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Replaces the contents in place rather than the Bundle itself, so a Bundle returned earlier
     * by getExtras stays the live one.
     */
    public void setExtras(Bundle extras) {
        this.extras.clear();
        this.extras.putAll(extras);
    }

    /**
     * Set from the constructors and setCheckoutMode; nothing in this class branches on it.
     */
    private CheckoutMode checkoutMode;

    @NonNull
    public CheckoutMode getCheckoutMode() {
        return checkoutMode;
    }

    public void setCheckoutMode(CheckoutMode checkoutMode) {
        this.checkoutMode = checkoutMode;
    }

    /**
     * Owned list that is never replaced after construction. getCheckoutItems returns it directly,
     * so changes made through the returned list change the checkout.
     */
    private ArrayList<Product> checkoutItems;

    /**
     * If the same Product is already present, the selected quantities are added instead of adding
     * a second row. The match uses reference equality, not equals. Adding one Product with qty 2 a
     * second time doubles its own qty to 4.
     */
    public void addCheckoutItem(Product item){
        boolean isItemExist = false;
        for(Product checkoutItem : checkoutItems){
            if(checkoutItem == item){ //multi instance check
                isItemExist = true;
                checkoutItem.setSelected_qty(checkoutItem.getSelected_qty() + item.getSelected_qty());
                break;
            }
        }

        if(!isItemExist){
            checkoutItems.add(item);
        }
    }

    /**
     * ArrayList.remove compares with equals, which Product does not override, so only that exact
     * instance is removed, and only its first occurrence.
     */
    public void removeItem(Product item){
        this.checkoutItems.remove(item);
    }

    @NonNull
    public ArrayList<Product> getCheckoutItems() {
        return checkoutItems;
    }

    @NonNull
    public String getCheckoutItemsJson(){
        //Build
        ArrayList<SimpleItem> simpleItems = new ArrayList<>();
        // One SimpleItem per product in list order; distinct Product objects with the same id each
        // get their own entry, because only addCheckoutItem merges, and only by reference.
        for(Product item : checkoutItems){

            SimpleItem simpleItem = new SimpleItem();

            simpleItem.id = String.valueOf(item.getId());
            simpleItem.qty = item.getSelected_qty();
            simpleItem.type = item.getType();
            // Gson leaves out null fields by default, so a product whose type is null yields an
            // entry without a type key.
            simpleItems.add(simpleItem);
        }

        //return
        return new Gson().toJson(simpleItems);
    }

    @NonNull
    public String[] getCheckoutItemsIds(){
        //Build
        String[] ids = new String[checkoutItems.size()];

        // ids has one slot per item, in list order.
        int x = 0;
        for(Product item : checkoutItems){

            // The id is turned into text with String.valueOf, the same form used for the id field
            // in getCheckoutItemsJson.
            ids[x] = String.valueOf(item.getId());

            x++;
        }

        //return
        return ids;
    }

    /**
     * Extras are left as they are, including any stored subTotal or total, so a cleared cart still
     * reports a stored override.
     */
    public void clearItems(){
        this.checkoutItems.clear();
    }

    /**
     * Removes every item whose type equals the argument; items with a null type are never removed,
     * and a null argument removes nothing. Iterator.remove is used because removing from the list
     * inside a for-each loop would throw ConcurrentModificationException.
     */
    public void clearItems(String type){

        Iterator<Product> iterator = checkoutItems.iterator();
        while(iterator.hasNext()){
            Product item = iterator.next();
            if(item.getType()!=null && item.getType().equals(type)){
                iterator.remove();
            }
        }
    }

    /**
     * Also drops the subTotal, total and totalInCents overrides, so the totals are computed again
     * from the items.
     */
    public void clearExtras(){
        this.extras.clear();
    }

    /**
     * Persisted values survive this: extras is emptied, but the next initialize refills the
     * persisted keys.
     */
    public void clearAll(){
        this.clearItems();
        this.clearExtras();
    }

    /**
     * An activity that is already the shipping screen goes on to the summary, so calling proceed
     * from the shipping screen moves forward instead of reopening that screen. An empty cart also
     * goes straight to the summary, since isAllowShipping is then false.
     */
    public void proceed(Activity activity){
        Intent intent;

        if(isAllowShipping()  && !(activity instanceof XCheckoutShippingInfoActivity)){
            intent = new Intent(activity,XCheckoutShippingInfoActivity.class);
        }
        else{
            intent = new Intent(activity,XCheckoutSummaryActivity.class);
        }

        activity.startActivity(intent);
    }

    /**
     * With isRedirect the given page is opened with the bundle instead of the checkout screens.
     */
    public void proceed(Activity activity, XAppRedirection.Pages redirectPage, Bundle bundle, boolean isRedirect){
        // The redirect branch does not look at the checkout items or at whether shipping is
        // needed.
        if(isRedirect){
            new XAppRedirection(activity, redirectPage).setBundleExtra(bundle).redirect();
        }
        else{
            proceed(activity);
        }
    }

    /**
     * Copies references into the owned list rather than adopting the caller's list; null leaves
     * the cart empty.
     */
    public void setCheckoutItems(ArrayList<Product> checkoutItems) {

        this.checkoutItems.clear();
        if(checkoutItems!=null){
            this.checkoutItems.addAll(checkoutItems);
        }

    }

    @NonNull
    public String getSubTotal() {
        // A non-empty stored subTotal takes precedence over the computed value. Storing an empty
        // string or null brings the computation back, since getString then yields the default "".
        if(!extras.getString("subTotal","").isEmpty()){
            return extras.getString("subTotal","");
        }

        //Compute
        double sum = 0;

        try {
            // Each price is parsed from text and multiplied by its selected quantity. For example,
            // items priced "4.50" x2 and "1.00" x1 with shipping "3" give 9.00 + 1.00 + 3 = 13.00,
            // returned as "13.00".
            for(Product item : checkoutItems){

                sum += Double.parseDouble(item.getPrice()) * item.getSelected_qty();

            }

            //Add Shipping Cost
            if(!getShippingPrice().isEmpty()){
                try {
                    sum += Double.parseDouble(getShippingPrice());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (NumberFormatException e) {
            // If a price cannot be parsed, the loop stops at that item and the shipping price is
            // not added, so the result is the sum of the items before it.
            e.printStackTrace();
        }

        // Locale.US keeps the decimal point a dot, which Double.parseDouble in getTotal and
        // getTotalInCents needs in order to read the value back; an empty cart gives "0.00".
        return String.format(Locale.US,"%.2f",sum);
    }

    @NonNull
    public String getTotal() {
        // Same override rule as getSubTotal, under the key "total".
        if(!extras.getString("total","").isEmpty()){
            return extras.getString("total","");
        }

        //Compute
        double sum = 0;

        // getSubTotal never returns an empty string, so the computed total is the subtotal
        // formatted again to two decimals; a stored non-numeric subTotal makes it "0.00".
        String subTotal = getSubTotal();
        if(!subTotal.isEmpty()){
            try {
                sum += Double.parseDouble(subTotal);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return String.format(Locale.US,"%.2f",sum);
    }

    @NonNull
    public String getTotalInCents() {
        if(!extras.getString("totalInCents","").isEmpty()){
            return extras.getString("totalInCents","");
        }

        //Compute
        double sum = 0;

        // Math.round rounds to the nearest cent before the value is added to a double. So "13.00"
        // becomes 1300 and then the text "1300.0", since String.valueOf of a double keeps a
        // decimal part. A non-numeric total leaves "0.0".
        String total = getTotal();
        if(!total.isEmpty()){
            try {
                sum += Math.round(Double.parseDouble(total) * 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return String.valueOf(sum);
    }

    /**
     * Fixes the value getSubTotal returns and, through it, the computed getTotal and
     * getTotalInCents, unless those are overridden too.
     */
    public void setSubTotal(String subTotal) {
        this.extras.putString("subTotal",subTotal);
    }

    public void setTotal(String total) {
        this.extras.putString("total",total);
    }

    public void setTotalInCents(String totalInCents) {
        this.extras.putString("totalInCents",totalInCents);
    }

    @NonNull
    public String getShippingStatus() {
        return extras.getString("shippingStatus","");
    }

    /**
     * With isPersist, the value is also written to persistExtra, so it comes back on the next
     * initialize after clearExtras. Passing false leaves any earlier persisted value in place, and
     * that value then overwrites this one on the next initialize.
     */
    public void setShippingStatus(String shippingStatus, boolean isPersist) {
        this.extras.putString("shippingStatus",shippingStatus);

        if(isPersist){
            this.persistExtra.putString("shippingStatus",shippingStatus);
        }
    }

    @NonNull
    public String getOrderId() {
        return extras.getString("orderId","");
    }

    public void setOrderId(String orderId) {
        this.extras.putString("orderId",orderId);
    }

    @NonNull
    public String getShippingPrice() {
        return extras.getString("shippingPrice","");
    }

    /**
     * Read by getSubTotal, which adds it as a number when it is non-empty; a non-numeric value is
     * skipped and only the items are summed.
     */
    public void setShippingPrice(String shippingPrice, boolean isPersist) {
        this.extras.putString("shippingPrice",shippingPrice);

        if(isPersist){
            this.persistExtra.putString("shippingPrice",shippingPrice);
        }
    }

    @NonNull
    public String getShippingFullAddress() {
        return extras.getString("shippingFullAddress","");
    }

    public void setShippingFullAddress(String shippingFullAddress, boolean isPersist) {
        this.extras.putString("shippingFullAddress",shippingFullAddress);

        if(isPersist){
            this.persistExtra.putString("shippingFullAddress",shippingFullAddress);
        }
    }

    @NonNull
    public String getAppliedDiscount() {
        return extras.getString("appliedDiscount","");
    }

    public void setAppliedDiscount(String appliedDiscount, boolean isPersist) {
        this.extras.putString("appliedDiscount",appliedDiscount);

        if(isPersist){
            this.persistExtra.putString("appliedDiscount",appliedDiscount);
        }
    }

    @NonNull
    public String getAppliedGiftCard() {
        return extras.getString("appliedGiftCard","");
    }

    public void setAppliedGiftCard(String appliedGiftCard, boolean isPersist) {
        this.extras.putString("appliedGiftCard",appliedGiftCard);

        if(isPersist){
            this.persistExtra.putString("appliedGiftCard",appliedGiftCard);
        }
    }

    @NonNull
    public String getArrivalDate() {
        return extras.getString("arrivalDate","");
    }

    public void setArrivalDate(String arrivalDate) {
        this.extras.putString("arrivalDate",arrivalDate);
    }

    @NonNull
    public String getShippingFirstName() {
        return extras.getString("shippingFirstName","");
    }

    public void setShippingFirstName(String shippingFirstName, boolean isPersist) {
        this.extras.putString("shippingFirstName",shippingFirstName);

        if(isPersist){
            this.persistExtra.putString("shippingFirstName",shippingFirstName);
        }
    }

    @NonNull
    public String getShippingLastName() {
        return extras.getString("shippingLastName","");
    }

    public void setShippingLastName(String shippingLastName, boolean isPersist) {
        this.extras.putString("shippingLastName",shippingLastName);

        if(isPersist){
            this.persistExtra.putString("shippingLastName",shippingLastName);
        }
    }

    @NonNull
    public String getShippingCountry() {
        return extras.getString("shippingCountry","");
    }

    public void setShippingCountry(String shippingCountry, boolean isPersist) {
        this.extras.putString("shippingCountry",shippingCountry);

        if(isPersist){
            this.persistExtra.putString("shippingCountry",shippingCountry);
        }
    }

    @NonNull
    public String getShippingMobile() {
        return extras.getString("shippingMobile","");
    }

    public void setShippingMobile(String shippingMobile, boolean isPersist) {
        this.extras.putString("shippingMobile",shippingMobile);

        if(isPersist){
            this.persistExtra.putString("shippingMobile",shippingMobile);
        }
    }

    @NonNull
    public String getShippingAddress1() {
        return extras.getString("shippingAddress1","");
    }

    public void setShippingAddress1(String shippingAddress1, boolean isPersist) {
        this.extras.putString("shippingAddress1",shippingAddress1);

        if(isPersist){
            this.persistExtra.putString("shippingAddress1",shippingAddress1);
        }
    }

    @NonNull
    public String getShippingAddress2() {
        return extras.getString("shippingAddress2","");
    }

    public void setShippingAddress2(String shippingAddress2, boolean isPersist) {
        this.extras.putString("shippingAddress2",shippingAddress2);

        if(isPersist){
            this.persistExtra.putString("shippingAddress2",shippingAddress2);
        }
    }

    @NonNull
    public String getShippingCity() {
        return extras.getString("shippingCity","");
    }

    public void setShippingCity(String shippingCity, boolean isPersist) {
        this.extras.putString("shippingCity",shippingCity);

        if(isPersist){
            this.persistExtra.putString("shippingCity",shippingCity);
        }
    }

    @NonNull
    public String getShippingState() {
        return extras.getString("shippingState","");
    }

    public void setShippingState(String shippingState, boolean isPersist) {
        this.extras.putString("shippingState",shippingState);

        if(isPersist){
            this.persistExtra.putString("shippingState",shippingState);
        }
    }

    @NonNull
    public String getShippingPostal() {
        return extras.getString("shippingPostal","");
    }

    public void setShippingPostal(String shippingPostal, boolean isPersist) {
        this.extras.putString("shippingPostal",shippingPostal);

        if(isPersist){
            this.persistExtra.putString("shippingPostal",shippingPostal);
        }
    }

    @NonNull
    public String getShippingCode() {
        return extras.getString("shippingCode","");
    }

    public void setShippingCode(String shippingCode, boolean isPersist) {
        this.extras.putString("shippingCode",shippingCode);

        if(isPersist){
            this.persistExtra.putString("shippingCode",shippingCode);
        }
    }

    @NonNull
    public String getShippingCountryId() {
        return extras.getString("shippingCountryId","");
    }

    public void setShippingCountryId(String shippingCountryId, boolean isPersist) {
        this.extras.putString("shippingCountryId",shippingCountryId);

        if(isPersist){
            this.persistExtra.putString("shippingCountryId",shippingCountryId);
        }
    }

    @NonNull
    public String getShippingTaxType() {
        return extras.getString("shippingTaxType","");
    }

    public void setShippingTaxType(String shippingTaxType, boolean isPersist) {
        this.extras.putString("shippingTaxType",shippingTaxType);

        if(isPersist){
            this.persistExtra.putString("shippingTaxType",shippingTaxType);
        }
    }

    @NonNull
    public String getShippingTaxId() {
        return extras.getString("shippingTaxId","");
    }

    public void setShippingTaxId(String shippingTaxId, boolean isPersist) {
        this.extras.putString("shippingTaxId",shippingTaxId);

        if(isPersist){
            this.persistExtra.putString("shippingTaxId",shippingTaxId);
        }
    }

    /**
     * Joins the first and last names with one space and trims, so "Sam" and "" give "Sam", and two
     * empty parts give "".
     */
    @NonNull
    public String getShippingName(){
        return String.format("%s %s",this.getShippingFirstName(),this.getShippingLastName()).trim();
    }

    /**
     * Defaults to true when never set, unlike noPayment and hasToUpdateDiscountCode, which default
     * to false.
     */
    public boolean isAllowDiscount() {
        return extras.getBoolean("allowDiscount",true);
    }

    public void setAllowDiscount(boolean allowDiscount) {
        this.extras.putBoolean("allowDiscount",allowDiscount);
    }

    public boolean isAllowGiftCard() {
        return extras.getBoolean("allowGiftCard",true);
    }

    public void setAllowGiftCard(boolean allowGiftCard) {
        this.extras.putBoolean("allowGiftCard",allowGiftCard);
    }

    public boolean isNoPayment() {
        return extras.getBoolean("noPayment",false);
    }

    public void setNoPayment(boolean noPayment) {
        this.extras.putBoolean("noPayment",noPayment);
    }

    @NonNull
    public String getNoPaymentMsg() {
        return extras.getString("noPaymentMsg","");
    }

    public void setNoPaymentMsg(String noPaymentMsg) {
        this.extras.putString("noPaymentMsg",noPaymentMsg);
    }

    @NonNull
    public String getFeaturedInfoPopUp() {
        return extras.getString("featuredInfoPopUp","");
    }

    @NonNull
    public String getScannedIccid() {
        return extras.getString("scannedIccid","");
    }

    public void setFeaturedInfoPopUp(String featuredInfoPopUp) {
        this.extras.putString("featuredInfoPopUp",featuredInfoPopUp);
    }

    public void setScannedIccid(String scannedIccid) {
        this.extras.putString("scannedIccid",scannedIccid);
    }

    @NonNull
    public String getCountryShippingPriceId() {
        return extras.getString("countryShippingPriceId","");
    }

    public void setCountryShippingPriceId(String countryShippingPriceId, boolean isPersist) {
        this.extras.putString("countryShippingPriceId",countryShippingPriceId);

        if(isPersist){
            this.persistExtra.putString("countryShippingPriceId",countryShippingPriceId);
        }
    }

    /**
     * Stored independently of the first and last name keys, so setting those does not change this
     * value.
     */
    @NonNull
    public String getShippingFullName() {
        return extras.getString("shippingFullName","");
    }

    public void setShippingFullName(String shippingFullName, boolean isPersist) {
        this.extras.putString("shippingFullName",shippingFullName);

        if(isPersist){
            this.persistExtra.putString("shippingFullName",shippingFullName);
        }
    }

    @NonNull
    public String getShippingMethodTitle() {
        return extras.getString("shippingMethodTitle","");
    }

    public void setShippingMethodTitle(String shippingMethodTitle, boolean isPersist) {
        this.extras.putString("shippingMethodTitle",shippingMethodTitle);

        if(isPersist){
            this.persistExtra.putString("shippingMethodTitle",shippingMethodTitle);
        }
    }

    @NonNull
    public String getShippingTypeTitle() {
        return extras.getString("shippingTypeTitle","");
    }

    public void setShippingTypeTitle(String shippingTypeTitle, boolean isPersist) {
        this.extras.putString("shippingTypeTitle",shippingTypeTitle);

        if(isPersist){
            this.persistExtra.putString("shippingTypeTitle",shippingTypeTitle);
        }
    }

    /**
     * Returns 0 when never set, so a stored 0 cannot be told apart from an unset id.
     */
    public int getRedemptionId() {
        return extras.getInt("redemptionId",0);
    }

    public void setRedemptionId(int redemptionId) {
        this.extras.putInt("redemptionId",redemptionId);
    }

    public int getRecommendationId() {
        return extras.getInt("recommendationId",0);
    }

    public void setRecommendationId(int recommendationId) {
        this.extras.putInt("recommendationId",recommendationId);
    }

    public int getPlanIdForValidity() {
        return extras.getInt("planIdForValidity",0);
    }

    public void setPlanIdForValidity(int planIdForValidity) {
        this.extras.putInt("planIdForValidity",planIdForValidity);
    }

    @NonNull
    public ArrayList<CountryModel> getAllowedShippingCountries() {
        // When the key is absent, a new empty list is returned on each call, so adding to that
        // list does not store anything.
        ArrayList<CountryModel> allowedShippingCountries = (ArrayList<CountryModel>) extras.getSerializable("allowedShippingCountries");
        return allowedShippingCountries != null ? allowedShippingCountries : new ArrayList<>();
    }

    public void setAllowedShippingCountries(ArrayList<CountryModel> allowedShippingCountries) {
        this.extras.putSerializable("allowedShippingCountries",allowedShippingCountries);
    }

    @NonNull
    public ArrayList<CountryModel> getUpdatedShippingCountries() {
        ArrayList<CountryModel> updatedShippingCountries = (ArrayList<CountryModel>) extras.getSerializable("updatedShippingCountries");
        return updatedShippingCountries != null ? updatedShippingCountries : new ArrayList<>();
    }

    public void setUpdatedShippingCountries(ArrayList<CountryModel> updatedShippingCountries) {
        this.extras.putSerializable("updatedShippingCountries",updatedShippingCountries);
    }

    @NonNull
    public ArrayList<String> getPaymentAllowedCards() {
        // Same empty-list default as getAllowedShippingCountries.
        ArrayList<String> paymentAllowedCards = extras.getStringArrayList("paymentAllowedCards");
        return paymentAllowedCards != null ? paymentAllowedCards : new ArrayList<>();
    }

    public void setPaymentAllowedCards(ArrayList<String> paymentAllowedCards) {
        this.extras.putStringArrayList("paymentAllowedCards",paymentAllowedCards);
    }

    @NonNull
    public String getAllowedCardErrorMsg() {
        return extras.getString("allowedCardErrorMsg","");
    }

    public void setAllowedCardErrorMsg(String allowedCardErrorMsg) {
        this.extras.putString("allowedCardErrorMsg",allowedCardErrorMsg);
    }

    @NonNull
    public String getPaymentMessage() {
        return extras.getString("paymentMessage","");
    }

    public void setPaymentMessage(String paymentMessage) {
        this.extras.putString("paymentMessage",paymentMessage);
    }

    public boolean hasToUpdateDiscountCode() {
        return extras.getBoolean("hasToUpdateDiscountCode",false);
    }

    public void setHasToUpdateDiscountCode(boolean hasToUpdateDiscountCode) {
        this.extras.putBoolean("hasToUpdateDiscountCode",hasToUpdateDiscountCode);
    }

    @NonNull
    private Shipping getCheckoutShippingInfo() {
        // Only the full name and country_id are included. shippingCountry and the separate
        // first and last names are not.
        Shipping shipping = new Shipping();
        shipping.name = this.getShippingFullName();
        shipping.mobile = this.getShippingMobile();
        shipping.address1 = this.getShippingAddress1();
        shipping.address2 = this.getShippingAddress2();
        shipping.city = this.getShippingCity();
        shipping.state = this.getShippingState();
        shipping.postal = this.getShippingPostal();
        shipping.shipment_code = this.getShippingCode();
        shipping.country_id = this.getShippingCountryId();
        shipping.tax_type = this.getShippingTaxType();
        shipping.tax_id = this.getShippingTaxId();

        return shipping;
    }

    @NonNull
    public String getCheckoutShippingInfoJson() {
        // Every getter used to fill Shipping yields "" rather than null, so each key appears in
        // the JSON, with "" for unset values.
        return new Gson().toJson(getCheckoutShippingInfo());
    }
    /**
     * True only when all eleven fields are non-empty, address2 and both tax fields included; the
     * null checks never trigger because the getters return "" for unset keys.
     */
    public boolean isShippingInfoComplete(){
        Shipping shipping = this.getCheckoutShippingInfo();

        return  (shipping.name != null && !shipping.name.isEmpty()) &&
                (shipping.mobile != null && !shipping.mobile.isEmpty()) &&
                (shipping.address1 != null && !shipping.address1.isEmpty()) &&
                (shipping.address2 != null && !shipping.address2.isEmpty()) &&
                (shipping.city != null && !shipping.city.isEmpty()) &&
                (shipping.state != null && !shipping.state.isEmpty()) &&
                (shipping.postal != null && !shipping.postal.isEmpty()) &&
                (shipping.shipment_code != null && !shipping.shipment_code.isEmpty()) &&
                (shipping.country_id != null && !shipping.country_id.isEmpty()) &&
                (shipping.tax_type != null && !shipping.tax_type.isEmpty()) &&
                (shipping.tax_id != null && !shipping.tax_id.isEmpty());


    }

    /**
     * True as soon as any one of the same eleven fields is non-empty, so a lone postal code counts
     * as available while isShippingInfoComplete is still false.
     */
    public boolean isShippingInfoAvailable(){
        Shipping shipping = this.getCheckoutShippingInfo();

        return  (shipping.name != null && !shipping.name.isEmpty()) ||
                (shipping.mobile != null && !shipping.mobile.isEmpty()) ||
                (shipping.address1 != null && !shipping.address1.isEmpty()) ||
                (shipping.address2 != null && !shipping.address2.isEmpty()) ||
                (shipping.city != null && !shipping.city.isEmpty()) ||
                (shipping.state != null && !shipping.state.isEmpty()) ||
                (shipping.postal != null && !shipping.postal.isEmpty()) ||
                (shipping.shipment_code != null && !shipping.shipment_code.isEmpty()) ||
                (shipping.country_id != null && !shipping.country_id.isEmpty()) ||
                (shipping.tax_type != null && !shipping.tax_type.isEmpty()) ||
                (shipping.tax_id != null && !shipping.tax_id.isEmpty());


    }

    /**
     * True as soon as one item requires shipping; an empty cart gives false. proceed uses this to
     * choose the shipping screen.
     */
    public boolean isAllowShipping(){

        for(Product item : getCheckoutItems()){
            if(item.require_shipping()){
                return true;
            }
        }
        return false;
    }





}
