package com.lorlenix.wygamesdk.login.wyaccount;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

/**
 * Rows of the account-name history drop-down; tapping a row reports its position.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {
    /**
     * Kept by reference, not copied. A change to this list shows only after a notify call on the
     * adapter.
     */
    private List<String> accounts;
    private OnItemClickListener listener;

    public AccountAdapter(List<String> accounts, OnItemClickListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtils.getResId("wy_item_wk_account", "layout"), parent, false);
        return new AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(final AccountHolder holder, int position) {
        holder.accountText.setText(accounts.get(position));
        // A new listener on every bind. It reads the position at click time because a bound row's
        // position can shift after inserts or removals.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the row was removed
                // before the click is handled, so the listener must allow for -1.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        TextView accountText;

        AccountHolder(View itemView) {
            super(itemView);
            accountText = itemView.findViewById(ResUtils.getResId("wk_account_tv", "id"));
        }
    }
}
