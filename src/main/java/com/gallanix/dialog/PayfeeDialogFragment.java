package com.gallanix.dialog;

import androidx.fragment.app.DialogFragment;

// Skeleton: the pay fee dialog is written in its own issue.
public class PayfeeDialogFragment extends DialogFragment {
}
