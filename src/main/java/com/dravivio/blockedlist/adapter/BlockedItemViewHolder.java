/*
 * Shows one blocked entry in a list row and reports user actions to a BlockedItemListener. bind
 * stores the item and fills in the name, phone, enabled state and relative time. It then wires the
 * name area to onItemClick and calls loadPhoto, which loads the item's image through Picasso as a
 * circle, or shows a placeholder instead. Checkbox changes go to onBlockToggled with the holder's
 * current adapter position. The context menu built here offers entries that depend on whether the
 * item bound last is enabled.
 */
package com.dravivio.blockedlist.adapter;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.model.BlockedItemType;
import com.dravivio.blockedlist.ui.BlockedListActivity;
import com.dravivio.utils.CircleTransform;
import com.dravivio.utils.DateUtils;
import com.dravivio.utils.StringResolver;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BlockedItemViewHolder extends RecyclerView.ViewHolder implements
        View.OnCreateContextMenuListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Receives clicks and toggles; the adapter passes itself here.
     */
    private final BlockedItemListener listener;
    private final TextView nameText;
    private final TextView timeText;

    private final TextView phoneText;
    private final CheckBox enableCheckBox;
    private final ImageView iconView;
    private final ImageView photoView;
    private final View nameLayout;
    private final View imageLayout;
    private final View itemLayout;
    private final ImageView moreOptionButton;
    private final BlockedListActivity activity;
    private final Typeface typeface;
    /**
     * The item bound last. onCreateContextMenu reads it, so the menu always reflects the latest
     * bind.
     */
    private BlockedItem blockedItem;
    private com.a.a.a_2.b_2 avatarBuilder;
    private com.a.a.a.a_2 colorGenerator = com.a.a.a.a_2.b;

    public BlockedItemViewHolder(final BlockedListActivity activity, View itemView, BlockedItemListener listener) {
        super(itemView);

        this.activity = activity;

        this.listener = listener;

        this.nameText = itemView.findViewById(R.id.txtName);

        this.phoneText = itemView.findViewById(R.id.txtPhone);
        this.timeText = itemView.findViewById(R.id.txtTime);

        this.enableCheckBox = itemView.findViewById(R.id.chkEnableBlock);

        this.iconView = itemView.findViewById(R.id.imageView);

        this.photoView = itemView.findViewById(R.id.imageViewPhoto);

        this.nameLayout = itemView.findViewById(R.id.layoutName);

        this.imageLayout = itemView.findViewById(R.id.layoutImage);

        this.itemLayout = itemView.findViewById(R.id.itemView);

        this.moreOptionButton = itemView.findViewById(R.id.imgMoreOption);

        this.moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // registerForContextMenu makes the activity the menu source for this button, so
                // this path builds the activity's menu, while the onCreateContextMenu below serves
                // long presses on the whole row.
                activity.registerForContextMenu(v);
                activity.openContextMenu(v);
            }
        });

        avatarBuilder = com.a.a.a_2.a().a();

        // The font is loaded once per holder and reused on every bind.
        typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/3ds Bold.ttf");

        // The listener stays attached during bind, so the setChecked call there also reports a
        // change whenever the new item's state differs from the box's current state.
        enableCheckBox.setOnCheckedChangeListener(this);

        itemView.setOnCreateContextMenuListener(this);
    }

    private void loadPhoto(final BlockedItem item, BlockedItemType type) {
        // Images always go into photoView, and the icon view is hidden on every load.
        iconView.setVisibility(View.GONE);

        photoView.setVisibility(View.VISIBLE);

        item.getPhone();

        // A null or empty URL skips Picasso and shows the placeholder directly.
        if (!TextUtils.isEmpty(item.getDpUrl())) {

            switch (type) {
                case COUNTRY:
                    // for country entries the photo URL holds a drawable resource id
                    int resource = Integer.parseInt(item.getDpUrl());
                    Picasso.with(App.getContext())
                            .load(resource)
                            .transform(new CircleTransform()).into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            item.setDpUrl(item.getDpUrl());
                        }

                        @Override
                        public void onError() {
                            // Clearing the URL in memory means the next bind of this same object
                            // skips loading and shows the placeholder straight away.
                            item.setDpUrl(null);
                            photoView.setImageResource(R.drawable.ic_person_white);
                        }
                    });

                    break;
                default:
                    Picasso.with(App.getContext())
                            .load(item.getDpUrl()).transform(new CircleTransform())
                            .into(photoView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    item.setDpUrl(item.getDpUrl());
                                }

                                @Override
                                public void onError() {

                                    item.setDpUrl(null);

                                    photoView.setImageResource(R.drawable.ic_person_white);
                                }
                            });
                    break;
            }

        } else
            photoView.setImageResource(R.drawable.ic_person_white);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    public void bind(final BlockedItem item) {

        blockedItem = item;

        // The item's stored int is mapped to its type here. For COUNTRY entries the name is a
        // string resource name that is resolved to display text; for every other type the name is
        // shown as stored.
        BlockedItemType type = BlockedItemType.forNumber(item.getType());

        switch (type) {
            case COUNTRY:
                nameText.setText(StringResolver.getStringByName(item.getName()));
                break;
            default:
                nameText.setText(item.getName());
                break;
        }

        nameText.setTypeface(typeface);

        phoneText.setText(item.getPhone());

        enableCheckBox.setChecked(item.isEnabled());

        timeText.setTypeface(typeface);

        // The stored time is shown relative to now, not as a date.
        timeText.setText(DateUtils.getTimeAgo(item.getTime()));

        // The listener is rebuilt on every bind so that it points to the item currently shown, not
        // to one from an earlier row.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        loadPhoto(item, type);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position is read when the change happens, so it indexes the adapter's currently
        // shown, possibly filtered, list.
        listener.onBlockToggled(isChecked, getAdapterPosition());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Menu item ids are the string resource ids, so a handler can switch on R.string values.
        // Enabled items offer delete and unblock; disabled items offer delete and block.
        if (blockedItem.isEnabled()) {
            menu.add(Menu.NONE, R.string.delete, Menu.NONE, App.getContext().getString(R.string.delete));
            menu.add(Menu.NONE, R.string.unblock, Menu.NONE, App.getContext().getString(R.string.unblock));
        } else {
            menu.add(Menu.NONE, R.string.delete, Menu.NONE, App.getContext().getString(R.string.delete));
            menu.add(Menu.NONE, R.string.block, Menu.NONE, App.getContext().getString(R.string.block));
        }
    }

    /**
     * Implemented by the adapter, which forwards clicks to the presenter and saves toggles.
     */
    public interface BlockedItemListener {
        void onItemClick(BlockedItem item);

        void onBlockToggled(boolean isChecked, int adapterPosition);
    }
}
