/*
 * Lists the products of a kiosk configuration and, when the app knows the kiosk location, puts the
 * kiosk address in a list header. The products come straight from a Configuration object given to
 * the factory. When only the object id is known, they come from a Parse fetch of the configuration
 * followed by its products relation query.
 */
package com.nortanix.sampleit.samples;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.outerwall.sampleit.R;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.nortanix.sampleit.SampleItApp;
import com.nortanix.sampleit.event.ConfigLoadedEvent;
import com.nortanix.sampleit.model.Configuration;
import com.nortanix.sampleit.model.Product;
import com.nortanix.sampleit.model.SLocation;
import com.nortanix.sampleit.util.CharSeqUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MyKioskListFragment extends SamplesListFragment {

	/**
	 * Only newInstance(Configuration) sets this, and it is not kept in the arguments, so it is
	 * null after the system recreates the fragment; loadProducts then fetches by id.
	 */
	Configuration configuration;

	public static MyKioskListFragment newInstance(Configuration configuration) {
		// Delegates to the id-only factory, so the configuration id is in the arguments either
		// way.
		MyKioskListFragment fragment = MyKioskListFragment.newInstance(configuration.getObjectId());
		fragment.configuration = configuration;
		return fragment;
	}

	public static MyKioskListFragment newInstance(String objectId) {
		MyKioskListFragment fragment = new MyKioskListFragment();
		Bundle args = new Bundle();
		args.putString("CONFIGURATION_ID", objectId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getTitleResId() {
		return R.string.my_kiosk;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.createContentView(inflater, container, savedInstanceState);
		SLocation location = this.getLocation();
		if (location != null) {
			ListView list = (ListView)v.findViewById(R.id.list_view);
			list.addHeaderView(createAddressHeader(inflater, location));
			// Padding is cleared only when the address header is added.
			list.setPadding(0, 0, 0, 0);
		}
		return v;
	}

	protected View createAddressHeader(LayoutInflater inflater, SLocation location) {
		View view = inflater.inflate(R.layout.header_my_kiosk_address, null);
		TextView address = (TextView)view.findViewById(R.id.my_kiosk_address);
		address.setSingleLine(true);
		address.setEllipsize(TextUtils.TruncateAt.END);
		address.setText(CharSeqUtils.buildLocationSummary(location));
		// getDimensionPixelSize has already converted the dimension to pixels, so the size is
		// applied in px to avoid scaling it a second time.
		address.setTextSize(TypedValue.COMPLEX_UNIT_PX, inflater.getContext().getResources().getDimensionPixelSize(R.dimen.text_small));
		return view;
	}

	SLocation getLocation() {
		// The cast relies on the host activity's application being a SampleItApp.
		SampleItApp app = (SampleItApp)getActivity().getApplication();
		return app.getKioskLocation();
	}

	public String getConfigurationId() {
		return this.getArguments().getString("CONFIGURATION_ID");
	}

	@Override
	@Subscribe
	public void onConfigChanged(ConfigLoadedEvent event) {
		super.onConfigChanged(event);
	}

	@Override
	public void loadProducts() {

		// Progress is shown only on this fetch path; the branch that already holds a configuration
		// sets products without a query.
		if (this.configuration == null) {
			this.showProgress();
			this.getObject(this.getConfigurationId(), ParseQuery.getQuery(Configuration.class), new GetCallback<Configuration>() {
				@Override
				public void done(final Configuration configuration, ParseException parseException) {
					// A missing configuration ends the load with the progress hidden and the list
					// unchanged.
					if (configuration == null) {
						MyKioskListFragment.this.setProgressVisible(false);
						return;
					}
					ParseQuery<Product> productQuery = configuration.getProductsRelation().getQuery();
					MyKioskListFragment.this.findObjects(productQuery, new FindCallback<Product>() {
								@Override
								public void done(List<Product> products, ParseException parseException) {
									// Runs once the relation query finishes with its products.
									MyKioskListFragment.this.setProducts(products);
									MyKioskListFragment.this.setProgressVisible(false);
								}
							}
							, false
					);
					
				}
				
			}, false);
			
		} else {
			// The configuration passed to the factory supplies its products directly, with no
			// network call.
			this.setProducts(this.configuration.getProducts());

		}
	}
}
