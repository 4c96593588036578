/*
 * Collects the shipping details for the shared XCheckout singleton: the country, shipping method,
 * state, tax fields and address. onCreate binds the views and picks a mode, then
 * populateCountryList loads countries through an asynchronous callback, trims and updates them
 * from checkout data, and restores an earlier choice. Choosing a country through
 * processSelectedCountry rebuilds the input filters, shipping types, state spinner and tax fields,
 * and each of these writes into the activity's selection fields. validateAndSaveFormData checks
 * those fields in a fixed order and copies them into checkout. Back and pause call it without
 * validation so that partial input still persists.
 */
package com.garvivex.core.xCheckout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.AppUtils;
import com.garvivex.core.SelectCountryWithSearch;
import com.garvivex.core.db.CountriesDBHelper;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.models.CountryModel;
import com.garvivex.models.CountryStates;
import com.garvivex.models.ShippingType;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class XCheckoutShippingInfoActivity extends BaseActivity {

    private static final String TAG = "XCheckoutShippingInfoAc";
    private TextView tvShippingPrice, tvShippingInfo;
    /**
     * The country and price chosen on this screen. An empty string means nothing is chosen. They
     * reach checkout only through validateAndSaveFormData.
     */
    private String shippingCountryId, shippingCountryName, shippingPrice, shippingStateName;
    private XCheckout checkout;
    private ShippingType selectedShppingType;
    /**
     * Filled from the chosen ShippingType by processSelectedShippingType and reset to "" by
     * populateShippingTypes. Both title fields receive the same getTitle() value.
     */
    private String selectedShppingType_countryShippingPriceId, selectedShppingType_shippingMethodId, selectedShppingType_shippingMethodTitle, selectedShppingType_MethodTitle, shippingTaxType;
    private LinearLayout llShippingForm;
    private EditText etFullName, etMobileNumber, etAddress1, etAddress2, etCity, etPostCode, etOtherState, etTaxId;
    private LinearLayout llShippingType, llCountryNameLayout, llTaxType, llTaxId;
    private TextView tvSelectShipping, tvShippingDescription, tvShippingNotAvailable, tvCountryName, tvCountryChangeLabel;
    private RecyclerView rvShippingTypes;
    private Spinner stateList, taxTypeList;
    private TextInputLayout tilOtherState;
    /**
     * Built by populateStateList: the placeholder sits at index 0, the sorted state names follow,
     * and the "other" label comes last. Index lookups and validation rely on this layout.
     */
    private ArrayList<String> countryStateNames;
    /**
     * stateSelectedFromSaved makes the saved state restore only once for each activity instance.
     * The require flags are set per country and gate the tax checks during validation.
     */
    private boolean stateSelectedFromSaved, requireTaxType = false, requireTaxId = false;
    private ShippingTypesAdapter shippingTypesAdapter;
    private ArrayAdapter<String> taxTypesAdapter;
    /**
     * Shipping types of the current country. Null means no country is chosen, and validation skips
     * the shipping-type check in that case. An empty list means the country has no methods.
     */
    private ArrayList<ShippingType> selectedCountry_ShippingTypesData;
    private SelectCountryWithSearch selectCountryWithSearch;
    /**
     * A separate list of the filtered country models that the picker dialog and the lookups use.
     * It holds the same model objects as the list given to SelectCountryWithSearch.
     */
    private ArrayList<CountryModel> countryListShipping;

    /**
     * Scans countryListShipping in order for a matching id. It returns 0 for a null list, for no
     * match or on an exception, which is the same value as a match at the first position.
     */
    private int getUserCountryIndex(String iso_code) {
        try {
            int counter = 0;
            if (countryListShipping != null) {
                for (CountryModel model : countryListShipping) {
                    if (model.getId().equals(iso_code)) {
                        return counter;
                    }
                    counter++;
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }

    /**
     * Case-insensitive scan of the state names. With the list ["Select", "Alaska", "Texas",
     * "Other"], "texas" gives 2 and "Ontario" gives 0. A 0 equals the placeholder index, so
     * populateStateList treats it as free text.
     */
    private int getUserStateIndex(String state) {
        try {
            int counter = 0;
            if (countryStateNames != null) {
                while (counter < countryStateNames.size()) {
                    if (countryStateNames.get(counter).equalsIgnoreCase(state)) {
                        return counter;
                    }
                    counter++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs only for countries that disallow unicode. The name field accepts only letters and
     * spaces. The other listed fields accept letters, digits and the characters _ # ' / , space
     * and hyphen. The mobile field gets no filter here.
     */
    private void handleTheInputs(boolean allowUnicode) {
        if (!allowUnicode) {
            InputFilter limitFilter = new PartialRegexInputFilter("^([a-zA-Z0-9_#'/, -]*)$");
            InputFilter limitFilterName = new PartialRegexInputFilter("^([a-zA-Z ]*)$");
            etTaxId.setFilters(new InputFilter[]{limitFilter});
            etFullName.setFilters(new InputFilter[]{limitFilterName});
            etAddress1.setFilters(new InputFilter[]{limitFilter});
            etAddress2.setFilters(new InputFilter[]{limitFilter});
            etCity.setFilters(new InputFilter[]{limitFilter});
            etPostCode.setFilters(new InputFilter[]{limitFilter});
            etOtherState.setFilters(new InputFilter[]{limitFilter});
        }
    }

    /**
     * Rejects an edit unless the text the field would hold after it still fits the pattern.
     * Returning "" drops the inserted characters, and returning null keeps the edit as typed.
     */
    private class PartialRegexInputFilter implements InputFilter {
        private Pattern mPattern;

        PartialRegexInputFilter(String regex) {
            mPattern = Pattern.compile(regex);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Build the result string
            String result = dest.subSequence(0, dstart)
                    .toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length()).toString();

            // See if the result matches or resulting in a partial match
            Matcher matcher = mPattern.matcher(result);
            // matches() tests the whole candidate text. hitEnd() is true when the matcher reached
            // the end of the input, so more input could still lead to a match. For example, typing
            // "5" into a name field holding "Ann" gives "Ann5", which fails the name pattern, so
            // the "5" is discarded.
            if (!matcher.matches() && !matcher.hitEnd()) {
                return "";
            }

            return null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void populateCountryList() {
        try {
            // The selection logic lives inside complete(), so nothing country-related exists until
            // the database helper calls back.
            CountriesDBHelper.getAllCountriesShippingList(this, new CountriesDBHelper.RoomDBCallBacks<ArrayList<CountryModel>>() {
                @Override
                public void complete(@NonNull ArrayList<CountryModel> countryModels) {

                    // Resets every country-dependent value first, the same way
                    // processSelectedCountry does for a null item, so the form starts hidden
                    // before a country is restored.
                    llShippingType.setVisibility(View.GONE);
                    AppUtils.toggleVisibilityWithAnimation(llShippingForm, View.GONE,
                            Techniques.SlideOutRight, 200);
                    selectedCountry_ShippingTypesData = null;
                    tvShippingPrice.setText(String.format("%s", "US$--.--"));
                    shippingCountryId = "";
                    shippingCountryName = "";
                    shippingPrice = "";
                    requireTaxType = false;
                    requireTaxId = false;
                    toggleTaxType(false, null);
                    // The saved tax id is kept so preloadFields can still show it.
                    String savedTaxId = checkout.getShippingTaxId();
                    // toggleTaxId(false) blanks both the field and the checkout value, so the
                    // value saved just above is written back straight away.
                    toggleTaxId(false);
                    checkout.setShippingTaxId(savedTaxId, true);

                    ArrayList<CountryModel> allowedShippingCountries = checkout.getAllowedShippingCountries();

                    // A non-empty allowed list keeps only the countries whose id appears in it.
                    // CollectionUtils.filter removes the others from countryModels in place and
                    // copies the shipping data and unicode flag from the allowed entry. An empty
                    // allowed list leaves every country in.
                    if (!allowedShippingCountries.isEmpty()) {
                        CollectionUtils.filter(countryModels, data -> {
                            for (CountryModel allowedModel : allowedShippingCountries)
                                if (data.getId().equals(allowedModel.getId())) {
                                    data.setShippings(allowedModel.getShippings());
                                    data.setAllow_unicode(allowedModel.getAllow_unicode());
                                    return true;
                                }
                            return false;
                        });
                    }
                    // Runs after the filter, so an updated entry wins over the allowed entry for
                    // the same id. Countries not in this list keep their current data, and none
                    // are removed here.
                    ArrayList<CountryModel> co = checkout.getUpdatedShippingCountries();
                    if (!co.isEmpty())
                        for (CountryModel model : countryModels) {
                            for (CountryModel mm : co) {
                                if (model.getId().equals(mm.getId())) {
                                    model.setShippings(mm.getShippings());
                                    model.setAllow_unicode(mm.getAllow_unicode());
                                    break;
                                }
                            }
                        }
                    countryListShipping = new ArrayList<>(countryModels);

                    // Picker callback: it processes the country before showing its name, then
                    // closes the dialog if it is still open.
                    CoverageAdapter.CountryOnClickListener countryOnClickListener = (v, dialog, item) -> {
                        processSelectedCountry(item);
                        tvCountryName.setText(item.getName());
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    };

                    selectCountryWithSearch = new SelectCountryWithSearch(XCheckoutShippingInfoActivity.this, countryModels, null, countryOnClickListener);
                    llCountryNameLayout.setOnClickListener(v -> selectCountryWithSearch.showDialog(countryListShipping));
                    // These locals hide the fields with the same names, which only
                    // processSelectedCountry sets. Restore order: with nothing saved, the country
                    // matching the account's country id is used; otherwise the saved id is used,
                    // and failing that the saved name. When no model matches, no country is
                    // selected.
                    String shippingCountryName = checkout.getShippingCountry();
                    String shippingCountryId = checkout.getShippingCountryId();
                    if (shippingCountryName.isEmpty() && shippingCountryId.isEmpty()) {
                        for (CountryModel model : countryListShipping) {
                            if (model.getId().equals(userAccount.getUserCountryId())) {
                                processSelectedCountry(model);
                                preloadFields(model.getName());
                                break;
                            }
                        }
                    } else if (!shippingCountryId.isEmpty()) {
                        for (CountryModel model : countryListShipping) {
                            if (shippingCountryId.equals(model.getId())) {
                                processSelectedCountry(model);
                                preloadFields(model.getName());
                                break;
                            }
                        }
                    } else if (!shippingCountryName.isEmpty()) {
                        for (CountryModel model : countryListShipping) {
                            if (shippingCountryName.equals(model.getName())) {
                                processSelectedCountry(model);
                                preloadFields(shippingCountryName);
                                break;
                            }
                        }
                    } else {

                        tvCountryName.setText(getString(R.string.activity_get_starter_pack_shipping_select_country));
                    }
                }

                // On failure nothing changes, and the country row gets no click listener, so the
                // picker cannot be opened.
                @Override
                public void failed() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous method and price before it shows the new country's methods. The adapter
     * is created once and then reused through setShippingTypes. The saved price id is reselected
     * where possible. An empty list shows the "not available" text and leaves selectedShppingType
     * null.
     */
    private void populateShippingTypes() {

        selectedShppingType = null;
        selectedShppingType_countryShippingPriceId
                = selectedShppingType_shippingMethodId
                = selectedShppingType_shippingMethodTitle
                = selectedShppingType_MethodTitle
                = "";
        tvShippingDescription.setText(null);
        tvShippingPrice.setText(String.format("%s", "US$--.--"));
        shippingPrice = "";

        if (selectedCountry_ShippingTypesData != null) {

            tvShippingNotAvailable.setVisibility(selectedCountry_ShippingTypesData.size() > 0 ?
                    View.GONE : View.VISIBLE);

            if (shippingTypesAdapter == null) {
                ShippingTypesAdapter.ShippingTypesOnClickListener listener = (shippingType, view) -> selectCurrentShippingType(shippingType.getCountry_shipping_price_id());
                shippingTypesAdapter = new ShippingTypesAdapter(this, new ArrayList<>(selectedCountry_ShippingTypesData), listener);
                rvShippingTypes.setAdapter(shippingTypesAdapter);
            }

            selectCurrentShippingType(checkout.getCountryShippingPriceId());
        }
    }

    /**
     * Reads the bundled states JSON and keeps the entries whose code2 equals the country's ip
     * code. If several entries share the code, their states are merged. Local names are used when
     * the session language, after serverLangTransform, matches the entry's local_lang; otherwise
     * the default names are used.
     */
    private void populateStateList(String mIpCode) {
        countryStateNames = new ArrayList<>();

        String jsonData = AppUtils.readJsonFromAsset(this, "countryStates/worldStates.json");

        if (jsonData != null) {

            CountryStates[] countryStatesList = new Gson().fromJson(jsonData, CountryStates[].class);

            for (CountryStates stateData : countryStatesList) {
                if (stateData.getCode2() != null && stateData.getCode2().equals(mIpCode) && stateData.getStates().size() > 0) {
                    if (stateData.getLocal_lang() != null && XLocaleHelper.serverLangTransform(session.getLocale()).equalsIgnoreCase(stateData.getLocal_lang())) {
                        for (CountryStates.States statesInfo : stateData.getStates()) {
                            countryStateNames.add(statesInfo.getLocalName());
                        }
                    } else {
                        for (CountryStates.States statesInfo : stateData.getStates()) {
                            countryStateNames.add(statesInfo.getName());
                        }
                    }
                }
            }
            // Sorting happens before the placeholder is inserted, so the placeholder stays at
            // index 0. When the asset is missing, the list holds only the placeholder and "other".
            Collections.sort(countryStateNames);
            countryStateNames.add(0, getString(R.string.fragment_dial_selectstate));
        } else {
            countryStateNames.clear();
            countryStateNames.add(getString(R.string.fragment_dial_selectstate));
        }
        countryStateNames.add(getString(R.string.txt_other));

        ArrayAdapter<String> countryStatesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countryStateNames);
        stateList.setAdapter(countryStatesAdapter);
        // A listener is set on each rebuild. Its selection goes through processSelectedState,
        // which also shows or hides the other-state field.
        stateList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                processSelectedState(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                shippingStateName = "";
            }
        });

        // Applies the saved state only once. A listed name is selected directly. An unlisted value
        // selects the final "other" entry and puts the saved text into etOtherState. For example,
        // with [Select, A, B, Other] and the saved value "Z", the index is 0, so position 3 is
        // selected and etOtherState shows "Z".
        if (!checkout.getShippingState().isEmpty() && !stateSelectedFromSaved) {
            int index = getUserStateIndex(checkout.getShippingState());
            int otherStateIndex = stateList.getCount() - 1;
            if (stateList != null && stateList.getCount() > index) {
                if (index > 0) {
                    stateList.setSelection(index);
                } else {
                    if (checkout.getShippingState().equals(countryStateNames.get(otherStateIndex))) {
                        stateList.setSelection(otherStateIndex);
                    } else {
                        stateList.setSelection(otherStateIndex);
                        etOtherState.setText(checkout.getShippingState());
                    }
                }
                stateSelectedFromSaved = true;
            }
        }
    }

    /**
     * Copies the saved checkout values into the text fields; the state is restored separately in
     * populateStateList. It runs after processSelectedCountry. If that country needs no tax id,
     * toggleTaxId has already blanked the saved id, so etTaxId gets "".
     */
    private void preloadFields(String name) {
        tvCountryName.setText(name);
        etFullName.setText(checkout.getShippingFullName());
        etMobileNumber.setText(checkout.getShippingMobile());
        etAddress1.setText(checkout.getShippingAddress1());
        etAddress2.setText(checkout.getShippingAddress2());
        etCity.setText(checkout.getShippingCity());
        etPostCode.setText(checkout.getShippingPostal());
        etTaxId.setText(checkout.getShippingTaxId());
    }

    /**
     * Called for every country change. It clears any free-text state from the previous country,
     * then rebuilds the filters, note, shipping types, state list and tax fields for the new
     * country. A null item resets the same values that populateCountryList resets.
     */
    private void processSelectedCountry(final CountryModel item) {
        if (tilOtherState.getVisibility() == View.VISIBLE) {
            etOtherState.setText(null);
            tilOtherState.setVisibility(View.GONE);
        }

        if (item != null) {
            shippingCountryId = item.getId();
            shippingCountryName = item.getName();
            tvCountryChangeLabel.setText(String.format("(%s)", getString(R.string.activity_get_starter_pack_summary_address_edit)));
            tvCountryChangeLabel.setVisibility(View.VISIBLE);
            // Sets the selected flag on every model so that the picker can highlight the current
            // country.
            for (CountryModel model : countryListShipping) {
                model.setSelected(model.getId().equals(item.getId()));
            }
            handleTheInputs(item.getAllow_unicode());
            String unicodeTextStr = String.format("%s \n%s", getString(R.string.txt_country_shipping_info_note), getString(R.string.txt_country_shipping_info_enter_english));
            String defaultTextStr = getString(R.string.txt_country_shipping_info_note);
            // Countries without unicode support get the note plus an extra line asking for English
            // input.
            String note = item.getAllow_unicode() ? defaultTextStr : unicodeTextStr;
            tvShippingInfo.setText(note);

            llShippingType.setVisibility(View.VISIBLE);
            selectedCountry_ShippingTypesData = item.getShippings();
            populateShippingTypes();
            populateStateList(item.getIp_code());
            // A tax type is required only when show_tax_type is "1" and the option string is
            // non-empty. For example, "VAT,GST" splits into two spinner entries. A tax id is
            // required only when show_tax_id is "1".
            requireTaxType = item.getShow_tax_type() != null && item.getShow_tax_type().equals("1") && item.getShow_tax_type_str() != null && !item.getShow_tax_type_str().isEmpty();
            requireTaxId =  item.getShow_tax_id() != null && item.getShow_tax_id().equals("1");
            if (requireTaxType) {
                toggleTaxType(true, item.getShow_tax_type_str().split(","));
            } else {
                toggleTaxType(false, null);
            }
            toggleTaxId(requireTaxId);
        } else {
            llShippingType.setVisibility(View.GONE);
            AppUtils.toggleVisibilityWithAnimation(llShippingForm, View.GONE,
                    Techniques.SlideOutRight, 200);
            selectedCountry_ShippingTypesData = null;
            tvShippingPrice.setText(String.format("%s", "US$--.--"));
            shippingCountryId = "";
            shippingCountryName = "";
            shippingPrice = "";
            requireTaxType = false;
            requireTaxId = false;
            toggleTaxType(false, null);
            toggleTaxId(false);
        }
    }

    /**
     * Type id "3" hides the address form, and every other type shows it. In checkout mode the next
     * button also skips validation for type "3". The price text formats discount_price to two
     * decimals in the US locale, so "5" shows as "5.00". Text that does not parse as a number is
     * shown with "0" appended.
     */
    private void processSelectedShippingType(final ShippingType item) {
        tvSelectShipping.setError(null);
        if (item.getType_id().equals("3")) {
            AppUtils.toggleVisibilityWithAnimation(llShippingForm, View.GONE,
                    Techniques.SlideOutRight, 200);
        } else {
            AppUtils.toggleVisibilityWithAnimation(llShippingForm, View.VISIBLE,
                    Techniques.SlideInLeft, 200);
        }
        this.selectedShppingType = item;
        tvShippingDescription.setText(AppUtils.parseHtmlString(item.getDescription()));
        selectedShppingType_countryShippingPriceId = item.getCountry_shipping_price_id();
        selectedShppingType_shippingMethodId = item.getType_id();
        selectedShppingType_shippingMethodTitle = item.getTitle();
        selectedShppingType_MethodTitle = item.getTitle();
        shippingPrice = item.getDiscount_price();
        try {
            double price = Double.parseDouble(item.getDiscount_price());
            tvShippingPrice.setText(String.format(getString(R.string.default_sign_currency), String.format(Locale.US, "%.2f", price)));
        } catch (NumberFormatException nfe) {
            tvShippingPrice.setText(String.format(getString(R.string.default_sign_currency), String.format(Locale.US, "%s0", item.getDiscount_price())));
        }
    }

    private void processSelectedState(int state_position) {
        // Position 0 is the placeholder. It leaves the state name empty, which validation rejects,
        // and the other-state visibility is left as it was.
        if (state_position <= 0) {
            this.shippingStateName = "";
        } else {
            this.shippingStateName = stateList.getSelectedItem().toString();
            tilOtherState.setVisibility(stateList.getSelectedItem().toString().equals(getString(R.string.txt_other)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Marks the type whose country_shipping_price_id matches and unmarks the rest. If none
     * matches, the first type is selected instead, so a country that has any methods always ends
     * up with one chosen. The list is then passed to the adapter, the choice is processed, and the
     * list scrolls to it.
     */
    private void selectCurrentShippingType(String type_id) {
        if (selectedCountry_ShippingTypesData != null && !selectedCountry_ShippingTypesData.isEmpty()) {
            ShippingType currentSelection = null;
            for (ShippingType item : selectedCountry_ShippingTypesData) {
                if (item.getCountry_shipping_price_id().equals(type_id)) {
                    item.setSelected(true);
                    currentSelection = item;
                } else {
                    item.setSelected(false);
                }
            }
            synchronized (XCheckoutShippingInfoActivity.this) {
                if (currentSelection == null) {
                    selectedCountry_ShippingTypesData.get(0).setSelected(true);
                    shippingTypesAdapter.setShippingTypes(selectedCountry_ShippingTypesData);
                    processSelectedShippingType(selectedCountry_ShippingTypesData.get(0));
                    rvShippingTypes.scrollToPosition(0);
                } else {
                    shippingTypesAdapter.setShippingTypes(selectedCountry_ShippingTypesData);
                    processSelectedShippingType(currentSelection);
                    rvShippingTypes.scrollToPosition(selectedCountry_ShippingTypesData.indexOf(currentSelection));
                }
            }
        }
    }

    /**
     * Each TextView holds one editor-action listener, so a later call replaces an earlier one;
     * toggleTaxType relies on this to rewire etMobileNumber. Done or Go, or any action from
     * etAddress2, validates and calls checkout.proceed. Other actions move focus to next, and a
     * Spinner next hides the keyboard and opens instead. Returning true consumes the action.
     */
    private void setUpEditTextFocusChange(@NonNull final TextView v, @Nullable final View next) {
        v.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || v == etAddress2) {
                if (validateAndSaveFormData(true)) {
                    checkout.proceed(XCheckoutShippingInfoActivity.this);
                }
            } else {
                if (next != null) {
                    if (next instanceof Spinner) {
                        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
                        next.performClick();
                    } else {
                        next.requestFocus();
                    }
                }
            }
            return true;
        });
    }

    /**
     * Hiding the tax id also erases the value in checkout and in the field. Showing it leaves both
     * as they are.
     */
    private void toggleTaxId(boolean requireTaxId) {
        if (requireTaxId) {
            llTaxId.setVisibility(View.VISIBLE);
        } else {
            this.checkout.setShippingTaxId("", true);
            llTaxId.setVisibility(View.GONE);
            etTaxId.setText("");
        }
    }

    /**
     * On the first call it creates the adapter, a selection listener and a touch listener. The
     * touch listener hides the keyboard and returns false so that the spinner still opens. The
     * first option is selected through a post. Later calls swap the options and set
     * shippingTaxType to the first entry directly. Either way the tax type defaults to the first
     * option, and hiding it sets the type to "".
     */
    @SuppressLint("ClickableViewAccessibility")
    private void toggleTaxType(boolean requireTaxType, String[] taxTypeArray) {
        if (requireTaxType && taxTypeArray != null && taxTypeArray.length > 0) {
            if (taxTypesAdapter == null) {
                taxTypesAdapter = new ArrayAdapter<>(XCheckoutShippingInfoActivity.this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(Arrays.asList(taxTypeArray)));
                taxTypeList.setAdapter(taxTypesAdapter);
                taxTypeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        shippingTaxType = taxTypesAdapter.getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        shippingTaxType = "";
                    }
                });
                taxTypeList.setOnTouchListener((v, event) -> {
                    AppUtils.hideSoftKeyboard(XCheckoutShippingInfoActivity.this, getWindow(), getCurrentFocus());
                    return false;
                });
                taxTypeList.post(() -> taxTypeList.setSelection(0, false));
            } else {
                taxTypesAdapter.clear();
                taxTypesAdapter.addAll(new ArrayList<>(Arrays.asList(taxTypeArray)));
                taxTypesAdapter.notifyDataSetChanged();
                taxTypeList.setSelection(0, false);
                shippingTaxType = taxTypesAdapter.getItem(0);
            }
            llTaxType.setVisibility(View.VISIBLE);
            // etMobileNumber is wired only here, never in onCreate. Its next step is the tax-type
            // spinner when that is shown and the post code otherwise.
            setUpEditTextFocusChange(this.etMobileNumber, taxTypeList);
        } else {
            shippingTaxType = "";
            llTaxType.setVisibility(View.GONE);
            setUpEditTextFocusChange(this.etMobileNumber, this.etPostCode);
        }
    }

    /**
     * With validate false, every check is skipped and the method saves straight away. With
     * validate true, the checks run in this order: country, shipping type, name, mobile, tax type,
     * tax id, post code, state, other state, city, address. The first failure focuses or opens
     * that input and returns false without saving anything.
     */
    private boolean validateAndSaveFormData(boolean validate) {

        // With no country chosen, the method opens the country picker by clicking its row.
        if (validate && tvCountryName != null && shippingCountryId != null && shippingCountryId.isEmpty()) {
            if (getCurrentFocus() != null) {
                AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
            }
            llCountryNameLayout.performClick();
            return false;

        } else if (validate && selectedCountry_ShippingTypesData != null && selectedShppingType == null) {
            if (getCurrentFocus() != null) {
                AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
            }
            tvSelectShipping.performClick();
            String message = getString(selectedCountry_ShippingTypesData.size() > 0 ? R.string.error_select_shipping_type : R.string.error_shipping_method_not_found);
            tvSelectShipping.setError(selectedCountry_ShippingTypesData.size() > 0 ? message : null);
            Toast.makeText(XCheckoutShippingInfoActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (validate && etFullName.getText().toString().length() < 1) {
            etFullName.setError(getString(R.string.error_name));
            etFullName.requestFocus();
            return false;
        } else if (validate && ((etMobileNumber.getText().toString().length() < 7) || (!Patterns.PHONE.matcher(etMobileNumber.getText().toString()).matches()))) {
            etMobileNumber.setError(getString(R.string.error_pattern_mobile));
            etMobileNumber.requestFocus();
            return false;
        } else if (requireTaxType && validate && taxTypeList != null && shippingTaxType != null && shippingTaxType.isEmpty()) {
            if (getCurrentFocus() != null) {
                AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
            }
            taxTypeList.performClick();
            String message = getString(R.string.error_select_tax_type);
            Toast.makeText(XCheckoutShippingInfoActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (requireTaxId && validate && etTaxId.getText().toString().length() < 1) {
            etTaxId.setError(getString(R.string.error_name));
            etTaxId.requestFocus();
            return false;
        }  else if (validate && etPostCode.getText().toString().length() < 2) {
            etPostCode.setError(getString(R.string.error_name_na));
            etPostCode.requestFocus();
            return false;
        } else if (validate && stateList != null && shippingStateName !=null && shippingStateName.isEmpty()) {
            if (getCurrentFocus() != null) {
                AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
            }
            stateList.performClick();
            String message = getString(R.string.error_select_state);
            Toast.makeText(XCheckoutShippingInfoActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (validate && tilOtherState.getVisibility() == View.VISIBLE && etOtherState.getText().toString().length() < 2) {
            etOtherState.setError(getString(R.string.error_name));
            etOtherState.requestFocus();
            return false;
        } else if (validate && etCity.getText().toString().length() < 2) {
            etCity.setError(getString(R.string.error_name));
            etCity.requestFocus();
            return false;
        } else if (validate && etAddress1.getText().toString().length() < 4) {
            etAddress1.setError(getString(R.string.error_name));
            etAddress1.requestFocus();
            return false;
        } else {
            // Saves every value whether or not validation ran. The free-text state replaces the
            // spinner name when the other-state field is visible and not empty.
            checkout.setShippingCountryId(shippingCountryId, true);
            checkout.setShippingCountry(shippingCountryName, true);

            checkout.setShippingCode(selectedShppingType_shippingMethodId, true);
            checkout.setShippingMethodTitle(selectedShppingType_shippingMethodTitle, true);
            checkout.setShippingTypeTitle(selectedShppingType_MethodTitle, true);
            checkout.setCountryShippingPriceId(selectedShppingType_countryShippingPriceId, true);

            checkout.setShippingPrice(shippingPrice, true);
            checkout.setShippingTaxType(shippingTaxType, true);
            checkout.setShippingState(shippingStateName, true);
            if (tilOtherState.getVisibility() == View.VISIBLE && !etOtherState.getText().toString().isEmpty()) {
                checkout.setShippingState(etOtherState.getText().toString().trim(), true);
            }
            checkout.setShippingTaxId(etTaxId.getText().toString().trim(), true);
            checkout.setShippingFullName(etFullName.getText().toString().trim(), true);
            checkout.setShippingMobile(etMobileNumber.getText().toString().trim(), true);
            checkout.setShippingAddress1(etAddress1.getText().toString().trim(), true);
            checkout.setShippingAddress2(etAddress2.getText().toString().trim(), true);
            checkout.setShippingCity(etCity.getText().toString().trim(), true);
            checkout.setShippingPostal(etPostCode.getText().toString().trim(), true);
            // The full address is built from the values just stored in checkout. For example: "1
            // Main St, Apt 2, Springfield, Texas, United States".
            checkout.setShippingFullAddress(String.format("%s, %s, %s, %s, %s", checkout.getShippingAddress1(), checkout.getShippingAddress2(), checkout.getShippingCity(), checkout.getShippingState(), checkout.getShippingCountry()), true);
            return true;
        }
    }

    /**
     * Saves unvalidated input so that it is still there when the screen opens again.
     */
    @Override
    public void onBackPressed() {
        validateAndSaveFormData(false);
        super.onBackPressed();
    }

    /**
     * Runs for every departure, including after onBackPressed, which has already saved once.
     */
    @Override
    protected void onPause() {
        validateAndSaveFormData(false);
        super.onPause();
    }

    /**
     * Binds the views, sets the keyboard actions and the focus chain, then picks a mode. Checkout
     * mode needs items and a known mode, and it proceeds on success. Redemption mode needs a
     * positive redemption id, and it returns RESULT_OK with a "result" extra. Any other state
     * shows an error and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xcheckout_shipping_info);
        setupNavigationToolbar(getString(R.string.activity_get_starter_pack_shipping_add));

        checkout = XCheckout.getInstance();
        tvShippingPrice = findViewById(R.id.tvShippingPrice);
        tvShippingInfo = findViewById(R.id.tvShippingInfo);
        llShippingForm = findViewById(R.id.llShippingForm);
        llCountryNameLayout = findViewById(R.id.llCountryNameLayout);
        tvCountryName = findViewById(R.id.tvCountryName);
        tvCountryChangeLabel = findViewById(R.id.tvCountryChangeLabel);

        stateList = findViewById(R.id.spinnerStates);
        tilOtherState = findViewById(R.id.tilOtherState);
        etOtherState = findViewById(R.id.etOtherState);

        llTaxType = findViewById(R.id.llTaxType);
        taxTypeList = findViewById(R.id.spinnerTaxTypes);

        llTaxId = findViewById(R.id.llTaxId);
        etTaxId = findViewById(R.id.etTaxId);
        etTaxId.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etFullName = findViewById(R.id.etFullName);
        etFullName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        
        etMobileNumber = findViewById(R.id.etMobileNumber);
        etMobileNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etAddress1 = findViewById(R.id.etAddress1);
        etAddress1.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etAddress2 = findViewById(R.id.etAddress2);
        // Done on the last address line submits the form through setUpEditTextFocusChange.
        etAddress2.setImeOptions(EditorInfo.IME_ACTION_DONE);

        etCity = findViewById(R.id.etCity);
        etCity.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        etPostCode = findViewById(R.id.etPostCode);
        etPostCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        llShippingType = findViewById(R.id.llShippingType);
        tvSelectShipping = findViewById(R.id.tvSelectShipping);
        tvShippingDescription = findViewById(R.id.tvShippingDescription);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvShippingTypes = findViewById(R.id.rvShippingTypes);
        rvShippingTypes.setHasFixedSize(true);
        rvShippingTypes.setLayoutManager(linearLayoutManager);
        tvShippingNotAvailable = findViewById(R.id.tvShippingNotAvailable);

        Button button = findViewById(R.id.buttonNext);

        // Sets the chain name → mobile, tax id → post code → state spinner, other state → city →
        // address 1 → address 2.
        setUpEditTextFocusChange(this.etFullName, etMobileNumber);
        setUpEditTextFocusChange(this.etTaxId, this.etPostCode);
        setUpEditTextFocusChange(this.etPostCode, this.stateList);
        setUpEditTextFocusChange(this.etOtherState, this.etCity);
        setUpEditTextFocusChange(this.etCity, this.etAddress1);
        setUpEditTextFocusChange(this.etAddress1, this.etAddress2);
        setUpEditTextFocusChange(this.etAddress2, null);

        if (!checkout.getCheckoutItems().isEmpty() && checkout.getCheckoutMode() != XCheckout.CheckoutMode.Unknown) {
            populateCountryList();
            button.setOnClickListener(view -> {
                // Type "3" short-circuits, so this handler neither validates nor saves before it
                // proceeds.
                if ((selectedShppingType != null && selectedShppingType.getType_id().equals("3")) || validateAndSaveFormData(true))
                    checkout.proceed(this);
            });
        } else if (checkout.getRedemptionId() > 0 && checkout.getCheckoutMode() == XCheckout.CheckoutMode.Redemption) {
            populateCountryList();
            button.setOnClickListener(view -> {
                // For type "3" the unvalidated save always returns true, so the form is saved and
                // the activity finishes. Any other type must pass full validation first.
                if ((selectedShppingType != null && selectedShppingType.getType_id().equals("3") && validateAndSaveFormData(false)) || validateAndSaveFormData(true)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "data updated");
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

        } else {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
