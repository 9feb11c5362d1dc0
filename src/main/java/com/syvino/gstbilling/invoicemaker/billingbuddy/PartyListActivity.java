/*
 * Shows the parties read through DatabaseHelper in a RecyclerView. It loads them in batches and
 * opens the transaction or edit screen for a tapped row. The activity owns the list `parties` and
 * hands the same instance to PartyBalanceAdapter, so each change to it is followed by
 * notifyDataSetChanged. loadParties appends the next batch after lastPartyId and ends the list
 * with a placeholder row of id -100 when the batch had exactly 20 rows. onResume, clearing a
 * search, back from search and a finished import all clear the list and cursor before loading. The
 * overflow menu offers copying other companies' parties into this list through a multi-choice
 * dialog.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.appcompat.widget.PopupMenu;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyBalanceAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PartyActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.importData.ImportPartyActivity;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.Party;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.view.MenuInflater;



public class PartyListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    PartyBalanceAdapter partyAdapter;
    Button addButton;
    /**
     * Paging cursor: the party id of the last row of the latest non-empty batch, handed to
     * listParties for the next one. It is set back to 0 each time the list is cleared, so a fresh
     * load never continues after a stale id.
     */
    int lastPartyId = 0;
    LinearLayoutManager layoutManager;

    /**
     * It is created once in onCreate and then only changed in place, because the adapter holds
     * this same instance. It may end with a placeholder Party whose id is -100.
     */
    List<Party> parties;
    private DatabaseHelper partyRepository;

    //Search
    SearchView searchView;


    /**
     * Dispatches adapter callbacks by the id of the tapped view. The row opens
     * PartyTransactionActivity and the edit icon opens AddPartyActivity, and both pass PARTY_ID as
     * an extra.
     */
    PartyActionListener partyActionListener = new PartyActionListener() {
        @Override
        public void onPartyAction(int position, Party party, View v) {
            int id = v.getId();
            if (id == R.id.rowLayout) {
                party.getCredit_bal();
                party.getDebit_bal();
                Intent intent = new Intent(PartyListActivity.this, PartyTransactionActivity.class);
                intent.putExtra("PARTY_ID", party.getParty_id());
                // CLEAR_TOP reuses an instance of the target already in the task and finishes the
                // activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (id == R.id.editIcon) {
                Intent intent = new Intent(PartyListActivity.this, AddPartyActivity.class);
                intent.putExtra("PARTY_ID", party.getParty_id());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (id == 2131362655) {
                // loads the next page of parties
                loadParties();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_list);


        // From API 35 content draws behind the system bars. applyInsets then pads the content view
        // by the bar sizes so nothing sits under them.
        if (Build.VERSION.SDK_INT >= 35) {
            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View mainView = findViewById(R.id.content);

            ViewCompat.setOnApplyWindowInsetsListener(mainView, PartyListActivity::applyInsets);
        }

        setupActionBar();
        // The repository and adapter exist before the first loadParties call, because onResume,
        // which does the first load, runs after onCreate.
        partyRepository = new DatabaseHelper(PartyListActivity.this);

        parties = new ArrayList<>();

        recyclerView = findViewById(R.id.parties_recycler_view);
        addButton = findViewById(R.id.add_party_btn);
        // 1: vertical orientation
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The listener passed here receives row, edit-icon and placeholder taps from the adapter.
        partyAdapter = new PartyBalanceAdapter(PartyListActivity.this, parties, partyActionListener);
        recyclerView.setAdapter(partyAdapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartyListActivity.this, AddPartyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * This enables the up arrow that onOptionsItemSelected maps to finish().
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Party List");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Fetches one batch and appends it. Example: a fresh load returns 20 parties whose last id is
     * 20, so lastPartyId becomes 20 and a placeholder makes 21 rows. Tapping the placeholder
     * fetches from 20, say 5 rows, drops the placeholder and appends them. Since 5 is not 20, no
     * new placeholder is added, leaving 25 rows.
     */
    private void loadParties() {
        List<Party> tempParties = new ArrayList<>();
        // A non-empty list means a follow-up page. An empty list forces a start from 0 whatever
        // lastPartyId holds.
        if (parties.size() > 0) {
            tempParties = partyRepository.listParties(lastPartyId, false, "");
        } else {
            tempParties = partyRepository.listParties(0, false, "");
        }

        // The cursor only moves when the batch had rows, so an empty batch leaves it unchanged.
        if (tempParties.size() > 0) {
            try {
                lastPartyId = tempParties.get(tempParties.size() - 1).getParty_id();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // drop the previous "load more" placeholder
        Iterator<Party> iterator = parties.iterator();
        // Removing through the iterator avoids ConcurrentModificationException. It runs before
        // addAll so the old placeholder cannot end up between old and new rows.
        while (iterator.hasNext()) {
            if (iterator.next().getParty_id() == -100) {
                iterator.remove();
            }
        }
        parties.addAll(tempParties);

        // a full page means more parties may follow, so add a "load more" placeholder
        if (tempParties.size() == 20) {
            Party party = new Party();
            party.setParty_id(-100);
            parties.add(party);
        }

        // A full refresh is used because rows may have been removed as well as added.
        partyAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the list sends loadParties down its start-from-0 branch, and resetting lastPartyId
     * keeps the cursor consistent with that.
     */
    private void resetAndLoad() {
        lastPartyId = 0;
        parties.clear();
        loadParties();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the database on every return to this screen, including after
        // the add, edit or transaction screens, with the same steps as resetAndLoad.
        lastPartyId = 0;
        parties.clear();
        loadParties();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar_search, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            searchView = (SearchView) item.getActionView();
            // Returning true tells SearchView the close was handled, which suppresses its default
            // clear-and-collapse.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // search_src_text and search_plate are the AppCompat SearchView's own text field and
            // underline container. The plate background is made transparent here.
            EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
            txtSearch.setHint("Search");

            View v = searchView.findViewById(R.id.search_plate);

            v.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.transparent));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String search) {
                    // An empty query restores the paged list. This fetch only decides between
                    // reloading and the toast, and resetAndLoad fetches again from 0.
                    if (search == null || search.toString().length() == 0) {
                        List<Party> tempParties = new ArrayList<>();
                        tempParties = partyRepository.listParties(0, false, "");
                        if (tempParties.size() > 0) {
                            resetAndLoad();
                        } else {
                            Toast.makeText(PartyListActivity.this, "No Party Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning false leaves SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String search) {

                    if (search != null && search.length() > 0) {
                        List<Party> tempParties = new ArrayList<>();
                        // The results replace the list without a placeholder, so paging stays off
                        // until the query is cleared. lastPartyId is not touched here.
                        tempParties = partyRepository.listParties(0, true, search);
                        if (tempParties.size() > 0) {
                            parties.clear();
                            parties.addAll(tempParties);
                            partyAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(PartyListActivity.this, "No Party Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;

                }
            });
            // Links the view to the searchable configuration registered for this activity.
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();

        } else if (item.getItemId() == R.id.action_overflow) {
            showOverflowMenu(findViewById(R.id.action_overflow));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The popup is built from party_list_menu on each call, so the import item's visibility
     * matches the database at that moment.
     */
    private void showOverflowMenu(View anchor) {
        PopupMenu popup = new PopupMenu(PartyListActivity.this, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        Menu popupMenu = popup.getMenu();
        inflater.inflate(R.menu.party_list_menu, popupMenu);
        // This local list shadows the field and only decides the import item's visibility. The
        // click handler queries again.
        List<Party> parties = partyRepository.getOtherCompanyParties();

        MenuItem addDummyDataItem = popupMenu.findItem(R.id.import_contacts);
        MenuItem addIcon = popupMenu.findItem(R.id.addnew);
        addIcon.setVisible(false);
        // Hide the import item when there are no parties of other companies
        if (parties == null || parties.size() == 0) {
            addDummyDataItem.setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.import_contacts) {
                    // A fresh query is passed, so parties added after the menu opened are
                    // included.
                    displayImportList(PartyListActivity.this, getRepository(PartyListActivity.this).getOtherCompanyParties());
                    return true;
                } else if (id == 2131362565) {
                    Intent intent = new Intent(PartyListActivity.this, ImportPartyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });
        popup.show();
    }

    public static void displayImportList(PartyListActivity partyListActivity, List<Party> otherCompanyParties) {
        partyListActivity.showImportDialog(otherCompanyParties);

    }

    /**
     * Shows a multi-choice list of other companies' parties. Apply is enabled while at least one
     * row is checked and disabled when none is, and it inserts every checked party.
     */
    private void showImportDialog(List<Party> parties) {
        final Dialog dialog = new Dialog(PartyListActivity.this, R.style.PartyListDialogTheme);
        dialog.setContentView(R.layout.pos_discount_dialog_layout);

        LinearLayout container = dialog.findViewById(R.id.dialog_container);
        RelativeLayout footer = dialog.findViewById(R.id.dialog_footer);
        ImageView dismissDialog = dialog.findViewById(R.id.dismiss_dialog);
        ListView listView = dialog.findViewById(R.id.discount_list_view);
        final TextView notifyMe = dialog.findViewById(R.id.dialog_message);
        final Button apply = dialog.findViewById(R.id.handle_dialog);

        // In multiple-choice mode the ListView tracks checked positions itself, and the Apply
        // handler reads them back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckedTextView checkedTextView = (CheckedTextView) view;
                boolean checkedChanged = checkedTextView.isChecked();
                Party party = (Party) listView.getItemAtPosition(i);
                party.setActive(!checkedChanged);
                // The message and the Apply button follow the list's checked count after each tap.
                notifyMe.setText("Import " + listView.getCheckedItemCount() + " Parties.");
                if (listView.getCheckedItemCount() <= 0) {
                    apply.setEnabled(false);
                    notifyMe.setVisibility(View.GONE);
                } else {
                    apply.setEnabled(true);
                    notifyMe.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setAdapter(new ArrayAdapter(PartyListActivity.this, android.R.layout.simple_list_item_checked, parties));
        // Back and outside taps do not close the dialog. It closes through the dismiss icon or a
        // successful Apply.
        dialog.setCancelable(false);
        dialog.show();

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positions array can hold entries whose value is false for rows that were
                // unchecked, so each valueAt is tested before inserting.
                SparseBooleanArray positions = listView.getCheckedItemPositions();

                for (int i = 0; i < positions.size(); i++) {

                    if (positions.valueAt(i)) {

                        Party party = (Party) listView.getItemAtPosition(positions.keyAt(i));
                        // Each imported copy gets opening balance type "None" before insertParty.
                        party.setParty_open_bal_type("None");
                        long leng = getRepository(PartyListActivity.this).insertParty(party);
                        // A row id of 0 or less counts as failure. The handler returns at once, so
                        // later checked parties are not inserted, the dialog stays open and the
                        // list is not reloaded.
                        if (leng <= 0L) {

                            Toast.makeText(PartyListActivity.this, "Something wents wrong while importing parties. Please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                }

                Toast.makeText(PartyListActivity.this, "Import Done.", Toast.LENGTH_SHORT).show();
                // Reloads from the start so the imported parties appear in the paged list.
                resetPartiesFrom(PartyListActivity.this);
                dialog.dismiss();

            }
        });

        dismissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Both public entry points share applyInsetPadding. The insets are returned unconsumed, so
     * child views still receive them.
     */
    public static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        return applyInsetPadding(v, windowInsets);
    }

    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        return applyInsetPadding(v, windowInsets);
    }

    private static WindowInsetsCompat applyInsetPadding(View v, WindowInsetsCompat insets) {
        // 7: system bar insets
        androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // This overwrites any padding the layout gave this view on all four sides.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Lets the listeners above reach the activity's repository.
     */
    public static DatabaseHelper getRepository(PartyListActivity partyListActivity) {
        return partyListActivity.partyRepository;
    }

    public static void loadPartiesFrom(PartyListActivity partyListActivity) {
        partyListActivity.loadParties();
    }

    public static void resetPartiesFrom(PartyListActivity partyListActivity) {
        partyListActivity.resetAndLoad();
    }

    @Override
    public void onBackPressed() {
        // search view expanded: collapse it and reload the full list
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            resetAndLoad();
        } else {
            super.onBackPressed();
        }

    }
}
