/*
 * Lists the categories from the app session, each with a checkbox showing whether its id is among
 * the session's locked ids, lets the user lock or unlock each one, and reports the OK press
 * through a confirm listener. Both lists are fetched from the session when the dialog is built,
 * and the row holders read them through the adapter. Unlike LockCategoriesDialog, changes go only
 * to the session and to the Category objects, not to the LOCKED_MOVIES preference.
 */
package com.jalroza.fivestar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroza.sstt.R;

import java.util.List;

public class LockedCategoriesDialog extends DialogFragment {
    private RecyclerView recyclerView;

    private List<Category> categories;
    /**
     * Locked ids read from the session when the dialog is built; bind checks each row's id against
     * them to choose its initial check state.
     */
    private List<Integer> lockedIds;
    private LockedCategoryAdapter adapter;
    private LockedConfirmListener confirmListener;

    public interface LockedConfirmListener {
        public void onConfirm();
    }
    public void setOnConfirmListener(LockedConfirmListener dialogListener) {
        this.confirmListener = dialogListener;
    }

    /*    lokced categories interface     */

    private class LockedCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CheckBox lockBox;
        private LinearLayout holderLayout;
        private Category category;

        public LockedCategoryHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            nameView = (TextView) itemView.findViewById(R.id.txt_package_name);
            lockBox = (CheckBox) itemView.findViewById(R.id.cbx_locked);

            // The lock logic sits in the change listener, not in a click listener, so any change
            // of checked state, whether from a tap on the box, the row click or bind, updates the
            // Category and the session. setChecked fires it only when the state actually changes.
            lockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Log.i("Check", isChecked + "");
                    if (isChecked) {
                        category.locked = 1;
                        MyApplication.session.lockItem(category.id);
                    } else {
                        category.locked = 0;
                        MyApplication.session.unlockItem(category.id);
                    }
                }
            });

            holderLayout.setOnClickListener(this);
        }
        /**
         * Linear scan; each Integer is unboxed for the comparison, so values are compared, not
         * references.
         */
        private boolean isLocked(int id) {
            for (Integer lockedId : lockedIds) {
                if (lockedId == id) return true;
            }
            return false;
        }
        public void bind(Category category) {
            // category is assigned before setChecked because a state change fires the listener,
            // which writes to this.category; a recycled row therefore updates its new entry, not
            // the one it showed before.
            this.category = category;
            if (isLocked(category.id)) {
                lockBox.setChecked(true);
            } else {
                lockBox.setChecked(false);
            }
            nameView.setText(category.name);
        }
        @Override
        public void onClick(View view) {
            if (view == holderLayout) {
                // Drives the checkbox from its current state; setChecked here also fires the
                // change listener, which repeats the same locked update and session call.
                if (lockBox.isChecked()) {
                    category.locked = 0;
                    lockBox.setChecked(false);
                    MyApplication.session.unlockItem(category.id);
                } else {
                    category.locked = 1;
                    lockBox.setChecked(true);
                    MyApplication.session.lockItem(category.id);
                }
            }
        }
    }
    class LockedCategoryAdapter extends RecyclerView.Adapter {

        public LockedCategoryHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.lock_packages_list_item, parent, false);
            return new LockedCategoryHolder(itemView);
        }
        public void bindHolder(LockedCategoryHolder holder, int position) {
            final Category category = categories.get(position);
            holder.bind(category);
        }
        @Override
        public int getItemCount() {
            // Assumes categories is set, which onCreateDialog does before it attaches this
            // adapter.
            return categories.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LockedCategoryHolder) holder, position);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation, say), the dialog has lost the listener that its
        // screen set: it closes, and the screen opens a new one when asked.
        if (confirmListener == null) dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_lock_packages, null);
        recyclerView = (RecyclerView) layout.findViewById(R.id.rv_categories);

        // Both lists are loaded before the adapter is created, so the first bind finds them.
        categories = MyApplication.session.getCategories();
        lockedIds = MyApplication.session.getLockedIds();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LockedCategoryAdapter();
        recyclerView.setAdapter(adapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Toggles already reached the session as they happened; OK only tells the
                        // screen to act on them.
                        confirmListener.onConfirm();
                    }
                });
        builder.setTitle(R.string.txt_lock_packages);
        return builder.create();
    }

    /*    END locked categories interface     */
}
