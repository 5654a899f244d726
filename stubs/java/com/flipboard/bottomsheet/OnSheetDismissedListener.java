// Stand-in for the BottomSheet library (com.flipboard.bottomsheet): hears a sheet being dismissed.
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
