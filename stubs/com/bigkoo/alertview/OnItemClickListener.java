// Stand-in for AlertView's OnItemClickListener: told which button of an AlertView was pressed (-1 = cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
