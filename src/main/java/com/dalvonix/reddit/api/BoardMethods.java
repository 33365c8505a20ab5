/*
 * Declares one call that returns the whole list of boards.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.bean.Board;

import java.util.ArrayList;

public interface BoardMethods {

    ArrayList<Board> listBoard();

}
