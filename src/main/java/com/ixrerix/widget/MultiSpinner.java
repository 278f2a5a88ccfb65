/*
 * Keeps its own item labels and a parallel array of flags, taken once from the adapter given to
 * the three-argument setAdapter; the spinner itself only ever holds a one-item adapter showing the
 * summary text. performClick opens a dialog over a copy of the flags, so Cancel leaves the choice
 * as it was, while OK adopts the copy, rebuilds the summary through refreshText and setText, and
 * calls the listener. Until that setAdapter has run, taps open nothing.
 */
package com.ixrerix.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

/**
 * A spinner that picks several items. A tap opens a multi-choice dialog over the items of the
 * adapter given to setAdapter; OK shows the chosen items joined with ", " (empty text when none)
 * and reports the choice to the MultiSpinnerListener. Index i of the boolean arrays is adapter
 * position i.
 */
public class MultiSpinner extends AppCompatSpinner {

    private CharSequence[] items;
    private boolean[] selected;
    private String text = "";
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the items to choose from; allSelected says whether they all start checked.
     */
    public void setAdapter(ArrayAdapter<?> adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.listener = listener;
        items = new CharSequence[adapter.getCount()];
        selected = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            // Labels are String.valueOf of each item, so a null item becomes the text null.
            items[i] = String.valueOf(adapter.getItem(i));
            selected[i] = allSelected;
        }
        refreshText();
    }

    /**
     * Checks the items whose flags are true and shows their names, without calling the listener.
     */
    public void setSelected(boolean[] selected) {
        // Copied so later writes to the caller's array leave the spinner's state unchanged; one
        // flag per item is expected.
        this.selected = selected.clone();
        refreshText();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Swaps in an adapter holding only this text, which is all the closed spinner displays.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }

    @Override
    public boolean performClick() {
        // With no items yet the tap is consumed without opening anything.
        if (items == null)
            return true;
        // The dialog ticks a copy, so closing with Cancel or dismissing it keeps the former
        // choice.
        final boolean[] checked = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = checked;
                        refreshText();
                        // The listener gets the very array the spinner now holds, not a copy.
                        listener.onItemsSelected(selected);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /**
     * With items A, B, C and flags true, false, true the text becomes "A, C"; with no flag set it
     * is empty.
     */
    private void refreshText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (selected[i]) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(items[i]);
            }
        }
        setText(builder.toString());
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
