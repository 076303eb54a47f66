/*
 * Shows a checklist of categories that the caller supplies, lets the user lock or unlock each one,
 * and reports the OK press through a confirm listener. The screen must call setCategories and
 * setOnConfirmListener before showing it; the adapter reads the categories field directly, and
 * each row holder flips the locked flag of its Category. A toggle keeps four things in step: the
 * Category object, the row's checkbox, the app session, and the locked-id list stored in shared
 * preferences under LOCKED_MOVIES, which the category loader reads back on its next parse.
 */
package com.jalroza.fivestar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroza.sstt.R;

import java.util.List;

public class LockCategoriesDialog extends DialogFragment {

    private RecyclerView recyclerView;

    private List<Category> categories;
    private CategoryAdapter adapter;
    private LockConfirmListener confirmListener;

    public interface LockConfirmListener {
        public void onConfirm();
    }
    public void setOnConfirmListener(LockConfirmListener dialogListener) {
        this.confirmListener = dialogListener;
    }
    /**
     * Kept by reference: toggles change locked on these same Category objects, so the caller sees
     * the new values after the dialog closes.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /*    lokced categories interface     */

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private CheckBox lockBox;
        private LinearLayout holderLayout;
        /**
         * Category currently bound to this row; bind sets it and replaces it when the holder is
         * recycled, so toggleLock acts on the row's present entry.
         */
        private Category category;

        public CategoryHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            nameView = (TextView) itemView.findViewById(R.id.txt_package_name);
            lockBox = (CheckBox) itemView.findViewById(R.id.cbx_locked);

            // The row and the checkbox both toggle. The checkbox flips itself on click, but
            // toggleLock then sets it from the category's locked flag, so the box ends up matching
            // the stored state.
            holderLayout.setOnClickListener(this);
            lockBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryHolder.this.toggleLock();
                }
            });
        }
        // Locked ids are kept as a comma-terminated list, e.g. "3,12,"
        private void toggleLock() {
            SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MS", Context.MODE_APPEND);
            String lck_list = sharedPreferences.getString("LOCKED_MOVIES", "");
            String newList = "";
            if (category.locked == 1) {
                category.locked = 0;
                lockBox.setChecked(false);
                MyApplication.session.unlockItem(category.id);
                // The leading comma lets each id, including the first, be matched as ",id,", so
                // removing 12 cannot touch 112. Example: the list "3,12," and id 3 give ",3,12,",
                // which becomes ",12," and then "12," once the leading comma is cut.
                String wrapped = "," + lck_list;
                String target = "," + category.id + ",";
                // Repeats because replace skips overlapping matches: ",3,3," turns into ",3," on
                // one pass and "," on the next, so every copy of the id is removed.
                while (wrapped.contains(target)) {
                    wrapped = wrapped.replace(target, ",");
                }
                newList = wrapped.substring(1);
            } else {
                category.locked = 1;
                lockBox.setChecked(true);
                MyApplication.session.lockItem(category.id);
                // Appends without checking for an existing entry, and unlocking later strips every
                // copy. Example: with "3,12,", locking 7 gives "3,12,7,".
                newList = lck_list+category.id+",";
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedPreferences.edit().putString("LOCKED_MOVIES", newList).apply();
        }
        public void bind(Category category) {
            this.category = category;
            if (category.locked == 1) {
                lockBox.setChecked(true);
            } else {
                lockBox.setChecked(false);
            }
            nameView.setText(category.name);
        }
        @Override
        public void onClick(View view) {
            if (view == holderLayout) {
                toggleLock();
            }
        }
    }
    class CategoryAdapter extends RecyclerView.Adapter {

        public CategoryHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.lock_packages_list_item, parent, false);
            return new CategoryHolder(itemView);
        }
        public void bindHolder(CategoryHolder holder, int position) {
            final Category category = categories.get(position);
            holder.bind(category);
        }
        @Override
        public int getItemCount() {
            // Zero rows when setCategories was never called, so the list shows empty instead of
            // failing.
            return categories == null ? 0 : categories.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CategoryHolder) holder, position);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation, say), the dialog has lost the listener and the
        // categories that its screen set: it closes, and the screen opens a new one when asked.
        if (confirmListener == null) dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_lock_packages, null);
        recyclerView = (RecyclerView) layout.findViewById(R.id.rv_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here, after the categories were set, and reads the field each
        // time it binds.
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only OK reports back; the locks were already saved as each row was toggled.
                confirmListener.onConfirm();
            }
        });
        builder.setTitle(R.string.txt_lock_packages);
        return builder.create();
    }

    /*    END locked categories interface     */
}
