/*
 * Shows the device's mobile-type phone contacts in an alphabetically indexed, searchable list once
 * contacts-read permission is granted, and passes taps to the listener given to newInstance.
 * Permission is checked when the page becomes visible to the user, or on resume after a trip to
 * the app settings screen. A grant triggers retrieveContacts, which queries the contacts provider,
 * reads and de-duplicates the rows by display name in an AsyncTask, then fills the adapter on the
 * main thread. The views bound in onViewCreated, the adapter and the permissionRequested flag are
 * shared by these paths, so the views must be bound before any permission check or listener setup
 * runs.
 */
package com.garvivex.home.Fragments.CallFragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.xUtils.alphabeticalFastScrollRecyclerview.AlphabeticalIndexFastScrollRecyclerView;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class ContactsFragment extends Fragment {

    /**
     * Index-bar list configured in onViewCreated; its index bar is hidden while the search field
     * has focus.
     */
    private AlphabeticalIndexFastScrollRecyclerView rv_ContactList;
    /**
     * Created on the first non-empty load and reused afterwards; null until then, which is why the
     * search and close handlers check it.
     */
    private ContactsAdapter contactsAdapter;
    /**
     * llNoAccess is shown when permission is refused or loading throws; llNoContact is shown when
     * the query yields no contacts.
     */
    private LinearLayout llNoAccess, llNoContact;
    private Button btnEnablePermission;
    private SearchView svSearch;
    /**
     * Set only through newInstance, so an instance built with the empty constructor keeps it null.
     */
    private ContactClickListener contactClickListener;
    /**
     * Static, so it refers to the most recent task started by any instance; onDetach cancels
     * whatever it holds.
     */
    private static LoadContact loadContact;
    private FrameLayout flSearchBar;
    /**
     * Set after sending the user to app settings; onResume rechecks once and clears it, and
     * setUserVisibleHint skips its own check while it is set.
     */
    private boolean permissionRequested = false;

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Loads at once if READ_CONTACTS is already granted, otherwise asks through Nammu, whose
     * answer arrives via onRequestPermissionsResult. Both success paths hide the no-access panel;
     * a throw from retrieveContacts or a refusal shows it.
     */
    private void checkContactPermission() {
        if (isAttached()) {
            if (Nammu.checkPermission(Manifest.permission.READ_CONTACTS)) {
                // Already granted
                try {
                    retrieveContacts();
                    llNoAccess.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    llNoAccess.setVisibility(View.VISIBLE);
                }
            } else {
                // Ask for the permission
                Nammu.askForPermission((Activity) getContext(), Manifest.permission.READ_CONTACTS, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        try {
                            retrieveContacts();
                            llNoAccess.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            llNoAccess.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void permissionRefused() {
                        Toast.makeText(getContext(), "Contacts access denied.", Toast.LENGTH_SHORT).show();
                        llNoAccess.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * True only while the fragment is added, not detached, and its activity exists and is not
     * finishing; it guards the paths that call getActivity or touch views.
     */
    private boolean isAttached() {
        return (getContext() != null && isAdded() && !isDetached() && getContext() != null && getActivity() != null && !getActivity().isFinishing());
    }

    /**
     * Stores the click listener that is later handed to ContactsAdapter.
     */
    public static ContactsFragment newInstance(ContactClickListener contactClickListener) {
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.registerOnClickListener(contactClickListener);
        return contactsFragment;
    }

    private void registerOnClickListener(ContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    /**
     * The provider query runs on the caller's thread; only walking the cursor is moved to the
     * background task.
     */
    private void retrieveContacts() {
        if (isAttached()) {
            final Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            try {
                final ArrayList<ContactsGetSet> contactList = new ArrayList<>();
                // Selects rows that have a phone number and whose TYPE is TYPE_MOBILE, sorted by
                // DISPLAY_NAME ascending; a null cursor is treated as no rows.
                final Cursor cursor = getActivity().getContentResolver()
                        .query(CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0 and "
                                    +ContactsContract.CommonDataKinds.Phone.TYPE+"="+ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" ASC");
                LoadContactListener loadContactListener = new LoadContactListener() {
                    @Override
                    public void doInBackground() {
                        // Names already added: a second mobile number under the same display name
                        // is dropped, so "Ana" with two mobile numbers yields one entry with
                        // whichever number the cursor returned first. contains scans the list, so
                        // the cost grows with the square of the row count.
                        ArrayList<String> checkedNames = new ArrayList<>();
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String phNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                    // Turns the numeric phone type into a localized label through
                                    // the fragment's resources.
                                    String phoneTypeString = getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType));
                                    String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                    String thumbnailString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                                    Uri thumbPhoto;
                                    try {
                                        // Rows without a thumbnail get a null Uri.
                                        if (thumbnailString != null) {
                                            thumbPhoto = Uri.parse(thumbnailString);
                                        } else {
                                            thumbPhoto = null;
                                        }

                                        if (!checkedNames.contains(contactName)) {
                                            checkedNames.add(contactName);

                                            ContactsGetSet contactsGetSet = new ContactsGetSet();
                                            contactsGetSet.setThumb(thumbPhoto);
                                            contactsGetSet.setName(contactName);
                                            contactsGetSet.setPhone(phNumber);
                                            // The contact ID is stored through setEmail.
                                            contactsGetSet.setEmail(contactId);
                                            contactsGetSet.setCheckedBox(false);
                                            contactsGetSet.setType(phoneTypeString);
                                            contactList.add(contactsGetSet);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (!cursor.isClosed()) {
                                            cursor.close();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                            } finally {
                                // Closes the cursor once iteration ends, whether normally or by an
                                // exception.
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (!contactList.isEmpty()) {
                                    if (contactsAdapter == null) {
                                        // Case-insensitive sort, applied only when the adapter is
                                        // first created: "alice" then "Bob" rather than "Bob" then
                                        // "alice". Later reloads pass the list in the cursor's
                                        // order.
                                        Collections.sort(contactList, (contact1, contact2) -> contact1.getName().compareToIgnoreCase(contact2.getName()));
                                        contactsAdapter = new ContactsAdapter(contactList, contactClickListener);
                                        rv_ContactList.setAdapter(contactsAdapter);
                                    } else {
                                        // Passes a copy, so the adapter does not share the list
                                        // built by the task.
                                        contactsAdapter.setContactList(new ArrayList<>(contactList));
                                    }
                                    llNoContact.setVisibility(View.GONE);
                                    rv_ContactList.setVisibility(View.VISIBLE);
                                } else {
                                    llNoContact.setVisibility(View.VISIBLE);
                                    rv_ContactList.setVisibility(View.GONE);
                                }
                                // Any completed load, even an empty one, clears the no-access
                                // panel.
                                llNoAccess.setVisibility(View.GONE);
                            });
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                };
                // Replaces the static reference, so onDetach cancels only this latest task.
                loadContact = new LoadContact(loadContactListener);
                loadContact.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the listeners here because onViewCreated has already bound the views they use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnEnablePermission.setOnClickListener(view -> {
            if (isAttached()) {
                // If the system still offers a rationale, the permission can be requested again in
                // the app; otherwise the user is sent to this app's details page in system
                // settings to grant it there.
                if (Nammu.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    checkContactPermission();
                } else {
                    try {
                        Intent contactsIntent = new Intent();
                        Uri packageUri = Uri.fromParts("package", view.getContext().getPackageName(), null);
                        contactsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        contactsIntent.setData(packageUri);
                        startActivity(contactsIntent);
                        // Makes onResume recheck the permission when the user comes back from
                        // settings.
                        permissionRequested = true;
                    } catch (Exception e) {
                        // No activity could open the settings page, so a popup with an OK button
                        // and the permission error text is shown instead.
                        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                        imageModel.setStatus(false);

                        GenericButtonModel genericButtonModel = new GenericButtonModel();
                        genericButtonModel.setRedirect("0");
                        genericButtonModel.setTitle(getString(R.string.txt_ok));

                        GenericPopUpModel genericPopUpModel = new GenericPopUpModel(false, false, null, imageModel, "", getString(R.string.error_phone_permission_request), genericButtonModel, null);
                        AppUtils.showGenericInfoDialog(getActivity(), genericPopUpModel, null, null);
                    }
                }
            }
        });

        // Both submitting and every text change filter the adapter; returning false keeps the
        // SearchView's default handling.
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (contactsAdapter != null) {
                    contactsAdapter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (contactsAdapter != null) {
                    contactsAdapter.filter(newText);
                }
                return false;
            }
        });
        // Closing the search clears the filter with an empty query and hides the keyboard;
        // returning false lets the SearchView collapse as usual.
        svSearch.setOnCloseListener(() -> {
            if (isAttached()) {
                if (contactsAdapter != null) {
                    contactsAdapter.filter("");
                }
                AppUtils.hideSoftKeyboard(getActivity(), getActivity().getWindow(), getActivity().getCurrentFocus());
            }
            return false;
        });
        // Hides the index bar while typing and brings it back when focus leaves.
        svSearch.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            rv_ContactList.setIndexBarVisibility(!hasFocus);
        });
        // Tapping anywhere on the bar expands the search field.
        flSearchBar.setOnClickListener(view -> svSearch.setIconified(false));
    }

    /**
     * Orders by name with case-sensitive String.compareTo, so "Zed" sorts before "adam".
     */
    public class CustomComparator implements Comparator<ContactsGetSet> {
        @Override
        public int compare(ContactsGetSet o1, ContactsGetSet o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Interrupts the running load, if any; exceptions from cancel are ignored.
            if (loadContact != null) {
                loadContact.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to Nammu so that the callback registered in checkContactPermission
        // fires.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a settings visit and then clears the flag, so later resumes skip the
        // check.
        if (isAttached() && permissionRequested) {
            checkContactPermission();
            permissionRequested = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Auto-measure lets the list size itself to its content within the layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };

        rv_ContactList = view.findViewById(R.id.rv_ContactList);
        rv_ContactList.setLayoutManager(layoutManager);

        //indexbar text size
        rv_ContactList.setIndexTextSize(12);
        //indexbar bg color, which will appear overlay the recyclerview.
        rv_ContactList.setIndexBarColor("#FFFFFF");
        //indexbar corner radius
        rv_ContactList.setIndexBarCornerRadius(0);
        //indexbar overlay transparency
        rv_ContactList.setIndexBarTransparentValue((float) 0.4);
        //indexbar margin
        rv_ContactList.setIndexbarMargin(0);
        //indexbar visibility
        rv_ContactList.setIndexBarVisibility(true);
        //indexbar highlight text color;
        rv_ContactList.setIndexbarHighLightTextColor("#FF2E27");
        //indexbar highlight text visibility
        rv_ContactList.setIndexBarHighLightTextVisibility(true);
        //indexbar text color;
        rv_ContactList.setIndexBarTextColor("#000000");
        //indexbar text stroke visibility;
        rv_ContactList.setIndexBarStrokeVisibility(false);
        //preview padding
        rv_ContactList.setPreviewPadding(0);
        //preview text size
        rv_ContactList.setPreviewTextSize(60);
        //preview bg color
        rv_ContactList.setPreviewColor("#FF2E27");
        //preview text color
        rv_ContactList.setPreviewTextColor("#FFFFFF");
        //preview transparency
        rv_ContactList.setPreviewTransparentValue((float) 0.6);

        // The panels and button bound here are read by the permission and loading paths, so they
        // must be bound before any check runs.
        llNoAccess = view.findViewById(R.id.llPermission);
        llNoContact = view.findViewById(R.id.llNoContact);
        btnEnablePermission = view.findViewById(R.id.btnEnablePermission);
        svSearch = view.findViewById(R.id.svSearch);
        flSearchBar = view.findViewById(R.id.flSearchBar);
    }

    /**
     * Each time the page becomes visible with no settings trip pending, the permission is
     * rechecked and the contacts reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAttached()) {
            if (!permissionRequested && isVisibleToUser) {
                getActivity().runOnUiThread(this::checkContactPermission);
            }
        }
    }

    /**
     * Runs listener.doInBackground on a worker thread, with onStart before it and onComplete after
     * it on the main thread; a null listener makes every phase a no-op.
     */
    private static class LoadContact extends AsyncTask<Void, Void, Void> {
        private final LoadContactListener listener;

        private LoadContact(LoadContactListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (listener != null) {
                listener.doInBackground();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (listener != null) {
                listener.onComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * One callback per AsyncTask phase; retrieveContacts leaves onStart empty.
     */
    private interface LoadContactListener {
        void doInBackground();

        void onComplete();

        void onStart();
    }
}
