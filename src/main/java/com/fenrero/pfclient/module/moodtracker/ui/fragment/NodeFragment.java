/*
 * Base fragment that inflates a given layout and can put another NodeFragment into one of its
 * container views. It does this through the activity's FragmentManager and records the shown child
 * in currentNode. Key events are offered through handleKeyEvent, which declines by default so
 * subclasses can override it.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NodeFragment extends Fragment{
	private final String uid;

	private NodeFragment parent = null;

	/**
	 * A value of -1 means none. A layout of -1 gives no view, and a container of -1 leaves no
	 * target for showNodeAsContent.
	 */
	private int layout_id = -1;
	private int container_id = -1;

	private ArrayList<NodeFragment> subNodes = new ArrayList<NodeFragment>();

	public NodeFragment currentNode = null;

	public NodeFragment(int layout_id, int container_id){
		// The uid is the creation time in milliseconds and becomes the fragment tag, so nodes
		// built in the same millisecond share a tag.
		this.uid = String.valueOf(System.currentTimeMillis());

		this.layout_id = layout_id;
		this.container_id = container_id;	
	}

	public NodeFragment(int layout_id){
		this(layout_id, -1);
	}

	public NodeFragment getParent(){
		return this.parent;
	}

	public final String getUID(){
		return this.uid;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View toReturn = null;


		// Without a layout this returns null, so the fragment has no UI.
		if (layout_id > -1){
			toReturn = inflater.inflate(layout_id, null);
		}		

		return toReturn;
	}

	public void removeContent(){
		
		// Does nothing when detached or when nothing has been shown. currentNode keeps its
		// reference after the removal.
		if ((getActivity() != null) && (currentNode != null)){
			FragmentManager manager = getActivity().getFragmentManager();			
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(currentNode);
			transaction.commit();
		}
	}
	
	public void detachContent(){
		
		if ((getActivity() != null) && (currentNode != null)){
			FragmentManager manager = getActivity().getFragmentManager();			
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.detach(currentNode);
			transaction.commit();
		}
	}
	
	public void showNodeAsContent(final NodeFragment node){

		if ((getActivity() != null) && (node != null)){

			// replace swaps out whatever sits in container_id, so that view must already exist in
			// the hierarchy. The transaction is not added to the back stack, so system back does
			// not undo it.
			currentNode = node;
			FragmentManager manager = getActivity().getFragmentManager();

			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(this.container_id, node,node.getUID());

			transaction.commit();
		}
	}

	public void showNodeWithStack(final NodeFragment node){

		if ((getActivity() != null) && (node != null)){

			currentNode = node;
			FragmentManager manager = getActivity().getFragmentManager();

			FragmentTransaction transaction = manager.beginTransaction();
			transaction.commit();
		}		
	}

	public void showNodeNoStack(final NodeFragment node){

		if ((getActivity() != null) && (node != null)){


			currentNode = node;
			FragmentManager manager = getActivity().getFragmentManager();

			FragmentTransaction transaction = manager.beginTransaction();
			transaction.commit();

		}		
	}

	/**
	 * Default: the key is not consumed, so callers fall back to their own handling.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event){
		return false;
	}
}
