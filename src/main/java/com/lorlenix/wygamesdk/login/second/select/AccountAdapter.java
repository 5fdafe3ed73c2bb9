package com.lorlenix.wygamesdk.login.second.select;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

/**
 * Rows of the saved-account drop-down: tapping a row selects it, its clear button removes it.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {
    private List<AccountInfo> accounts;
    private OnAccountActionListener listener;

    public AccountAdapter(List<AccountInfo> accounts, OnAccountActionListener listener) {
        // The list is held by reference. After changing it, call refresh so the rows match it.
        this.accounts = accounts;
        this.listener = listener;
    }

    //列表数据变化后刷新
    public void refresh() {
        // Redraws every row, so no per-item change animation runs.
        notifyDataSetChanged();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtils.getResId("wy_item_loggedin_account", "layout"), parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, int position) {
        AccountInfo accountInfo = accounts.get(position);
        // Each row shows the account name and its login type.
        holder.bind(accountInfo.getAccount(), accountInfo.getLoginType());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows move after a removal. It can be
                // NO_POSITION (-1) while an update is pending.
                listener.onAccountSelected(holder.getAdapterPosition());
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as selection: the position may be -1, so the listener must check it
                // before indexing the list.
                listener.onAccountRemoved(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public interface OnAccountActionListener {
        void onAccountSelected(int position);

        /**
         * The listener removes the entry from the shared list and then calls refresh.
         */
        void onAccountRemoved(int position);
    }
}
