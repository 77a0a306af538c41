/*
 * Base class for screens that gives them a shared spinner dialog and toast helpers. The dialog is
 * built in onCreate, so showProgress and dismissProgress work only after that, and both act only
 * while the fragment is added and print any exception instead of throwing it. ToastShow returns
 * the fragment so a call can be chained.
 */
package com.dev.lank.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dev.lank.R;

public class BaseFragment extends Fragment {
    protected ProgressDialog progressDialogBase;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built against the host activity; cancelable means the user can close it with Back.
        progressDialogBase = new ProgressDialog(getActivity());
        progressDialogBase.setMessage(getString(R.string.please_wait));
        progressDialogBase.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogBase.setCancelable(true);
    }

    /**
     * Has no body, so the ToastShow(...).show() calls in subclasses end here after the toast has
     * already appeared.
     */
    protected void show() {

    }

    protected void showProgress() {
        try {
            if (isAdded()) progressDialogBase.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgress() {
        try {
            if (isAdded()) progressDialogBase.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context and toast_length arguments are ignored: the toast always uses getActivity() and
     * LENGTH_SHORT.
     */
    protected BaseFragment ToastShow(Context context, CharSequence message, int toast_length) {
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this;
    }

    /**
     * Same as the overload above, but takes a string resource id for the message.
     */
    protected BaseFragment ToastShow(Context context, int message, int toast_length) {
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this;
    }
}
