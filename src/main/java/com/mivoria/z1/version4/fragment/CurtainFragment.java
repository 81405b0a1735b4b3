/*
 * The page of a curtain device among the device pages of a room. So far only its class is named:
 * the position screen LcModifyNameActivity addresses its result to it.
 */
package com.mivoria.z1.version4.fragment;

import androidx.fragment.app.Fragment;

public class CurtainFragment extends Fragment {
}
