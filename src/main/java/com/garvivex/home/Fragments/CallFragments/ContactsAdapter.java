/*
 * Shows contacts in a RecyclerView with text search and a fast-scroll letter index. contactsList
 * holds every contact, and currentContactsList holds the rows on screen. filter and setContactList
 * rebuild the shown list from the full one, while getItemCount, binding and the section index all
 * read the shown list. getSections must run before the two section lookups, because they rely on
 * the position-to-letter map it builds. Tapping a row sends that contact's phone number to the
 * ContactClickListener.
 */
package com.garvivex.home.Fragments.CallFragments;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XImage;

import java.util.ArrayList;

class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> implements  Filterable,  SectionIndexer {
    private ArrayList<ContactsGetSet> contactsList, currentContactsList;
    private ContactClickListener contactClickListener;
    private int imgWidthDpToPx = AppUtils.dpToPx(35);
    private SparseArray<String> sectionsMap;
    private String lastQuery;

    /**
     * Both lists start as the same object and part only when a filter publishes a new list or
     * setContactList copies one in.
     */
    ContactsAdapter(ArrayList<ContactsGetSet> list, ContactClickListener listener) {
        contactsList = list;
        currentContactsList = list;
        contactClickListener = listener;
    }

    /**
     * Remembers the query so setContactList can apply it again to new data; the Filter does the
     * matching asynchronously.
     */
    public void filter(String query) {
        lastQuery = query;
        getFilter().filter(query);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                ArrayList<ContactsGetSet> filteredContactList;
                if (query.isEmpty()) {
                    filteredContactList = new ArrayList<>(contactsList);
                } else {
                    filteredContactList = new ArrayList<>();
                    for (ContactsGetSet getSet : contactsList) {
                        // search according to name and number
                        if ((getSet.getName() != null && getSet.getName().toLowerCase().contains(query.toLowerCase())) ||
                                (getSet.getPhone() != null && getSet.getPhone().toLowerCase().contains(query.toLowerCase()))) {
                            filteredContactList.add(getSet);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredContactList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Back on the main thread, the filtered list becomes the shown list and every row
                // is redrawn.
                currentContactsList = (ArrayList<ContactsGetSet>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return currentContactsList.size();
    }

    @Override
    public int getPositionForSection(int i) {
        if (sectionsMap != null && sectionsMap.size() > i) {
            return sectionsMap.keyAt(i);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // A position belongs to the last section that starts at or before it.
        if (sectionsMap != null) {
            for (int s = sectionsMap.size() - 1; s >= 0; s--)
                if (sectionsMap.keyAt(s) <= i) return s;
        }
        return 0;
    }

    /**
     * Rebuilds the map from the position where each letter first appears in the shown list to that
     * letter, using the upper-cased first character of the name. A letter is added only when the
     * lookup reports it absent with a negative result. The names Adam, Alice and Bob give A at
     * position 0 and B at position 2, so position 1 falls in section 0.
     */
    @Override
    public Object[] getSections() {
        sectionsMap = new SparseArray<>();
        int count = currentContactsList.size();
        for (int i = 0; i < count; i++) {
            String letter = String.valueOf(currentContactsList.get(i).getName().charAt(0)).toUpperCase();
            if (AppUtils.sparseArrayContains(sectionsMap, letter) < 0) {
                sectionsMap.put(i, letter);
            }
        }
        return AppUtils.convertSparseToStringArray(sectionsMap);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder contactsViewHolder, int i) {
        // A position beyond the current list leaves the row untouched instead of throwing.
        if (currentContactsList.isEmpty() || i >= currentContactsList.size()) {
            return;
        }
        ContactsGetSet contactsGetSet = currentContactsList.get(i);
        contactsViewHolder.bindItems(contactsGetSet);
    }

    @Override
    @NonNull
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_contact, viewGroup, false);
        return new ContactsViewHolder(v);
    }

    /**
     * Each list takes the given list itself when it was null, or a copy of it when the contents
     * differ. A non-empty last query is then filtered again. Because filtering is asynchronous,
     * the rows are first redrawn unfiltered and then replaced when the filter publishes.
     */
    public void setContactList(@NonNull ArrayList <ContactsGetSet> contactsList) {
        if (this.contactsList == null) {
            this.contactsList = contactsList;
        } else if (!this.contactsList.equals(contactsList)){
            this.contactsList = new ArrayList<>(contactsList);
        }
        if (this.currentContactsList == null) {
            this.currentContactsList = contactsList;
        } else if (!this.currentContactsList.equals(contactsList)){
            this.currentContactsList = new ArrayList<>(contactsList);
        }
        if (lastQuery != null && !lastQuery.isEmpty()) {
            filter(lastQuery);
        }
        notifyDataSetChanged();
    }

    public class ContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView phoneView;
        ImageView pictureView;
        TextView typeView;
        private ContactsGetSet theContact;

        public ContactsViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvContactName);
            phoneView = itemView.findViewById(R.id.tvStatus);
            pictureView = itemView.findViewById(R.id.ivContactPicture);
            typeView = itemView.findViewById(R.id.tvContactType);
            itemView.setOnClickListener(this);
        }

        public void bindItems(ContactsGetSet contactsGetSet) {
            // Setting the Values
            theContact = contactsGetSet;
            if (contactsGetSet.getName() != null) {
                nameView.setText(contactsGetSet.getName());
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
            }
            if (contactsGetSet.getType() != null) {
                typeView.setText(contactsGetSet.getType());
                typeView.setVisibility(View.VISIBLE);
            } else {
                typeView.setVisibility(View.GONE);
            }
            if (contactsGetSet.getPhone() != null) {
                phoneView.setText(contactsGetSet.getPhone());
                phoneView.setVisibility(View.VISIBLE);
            } else {
                phoneView.setVisibility(View.GONE);
            }

            try {
                // A thumbnail is drawn as a circle fitted to a 35 dp square converted to pixels.
                // With no thumbnail, or if loading runs out of memory, the default account icon is
                // set instead, which also replaces any picture left from a recycled row.
                if (contactsGetSet.getThumb() != null) {
                    XImage.with(this.itemView.getContext()).load(contactsGetSet.getThumb()).
                            transform(new XImage.CircleTransform()).resize(imgWidthDpToPx, imgWidthDpToPx).centerInside().into(pictureView);
                } else {
                    pictureView.setImageResource(R.drawable.ic_tab_account);
                }
            } catch (OutOfMemoryError ignore) {
                        pictureView.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_tab_account));
            }
        }

        @Override
        public void onClick(View view) {
            if (contactClickListener != null) {
                contactClickListener.onContactClick(theContact.getPhone(), view);
            }
        }
    }
}
