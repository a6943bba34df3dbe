/*
 * Lets the user search brands by tag and follow or unfollow the results. A search starts from the
 * keyboard's search action or from picking an autocomplete suggestion. Both call findBrands, which
 * sends the field's text with the inherited selectedLocation's country and locality to the brands
 * service. It then refills the shared brands list that backs adapterBrands. When the adapter
 * reports a follow toggle, loadBrandById fetches that brand again, stores the follow state in
 * preferences and sends an analytics event. initViews creates the list and both adapters that
 * these callbacks write to, so it has to run before any search or toggle.
 */
package com.dorbevo.app.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.tags.Tag;
import com.dorbevo.app.rest.services.BrandsService;
import com.dorbevo.app.ui.adapters.AdapterBrands;
import com.dorbevo.app.ui.adapters.TagsAutocompleteAdapter;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.util.KeyboardUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchBrandsActivity extends BaseAppActivity implements AdapterBrands.OnBrandFollow, AdapterView.OnItemClickListener {

	private ImageButton back;
	private ListView items;
	private AutoCompleteTextView searchField;
	/**
	 * Progress view handed to the tag autocomplete adapter; initViews hides it at start.
	 */
	private ProgressLoaderInfinite autcompleteProgress;

	private TagsAutocompleteAdapter adapterTags;
	private List<Tag> tags;
	/**
	 * Backing list of adapterBrands; findBrands clears and refills this same object in place, so
	 * the adapter never needs a new list.
	 */
	private List<Brand> brands;
	private AdapterBrands adapterBrands;
	private FireAnalytics firebase;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_brands);
		firebase = new FireAnalytics(this);

	}

	@Override
	protected void onFilterChanged() {

	}

	@NonNull
	@Override
	protected ActivitySetupWrapper initViews() {
		tags = new ArrayList<Tag>();
		back = (ImageButton) findViewById(R.id.imageButtonSearchBrandsBack);
		back.setOnClickListener(this);

		autcompleteProgress = (ProgressLoaderInfinite) findViewById(R.id.autocompleteBrandsProgress);
		autcompleteProgress.setVisibility(View.INVISIBLE);

		searchField = (AutoCompleteTextView) findViewById(R.id.editTextSearchBrands);
		items = (ListView) findViewById(R.id.listViewSearchBrands);

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false and
				// fall through to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					findBrands();
					KeyboardUtil.hideSoftKeyboard(SearchBrandsActivity.this);
					// Closes the suggestion popup so it does not stay open over the new results.
					searchField.dismissDropDown();
					handled = true;
				}
				return handled;
			}
		});

		// Suggests tags of the brand type; choosing one fires onItemClick, which searches with the
		// field's text.
		adapterTags = new TagsAutocompleteAdapter(this, TagsAutocompleteAdapter.TAG_TYPE.BRANDS, null, autcompleteProgress, null);
		searchField.setAdapter(adapterTags);
		searchField.setOnItemClickListener(this);


		brands = new ArrayList<Brand>();
		adapterBrands = new AdapterBrands(this, brands, this);
		items.setAdapter(adapterBrands);

		return new ActivitySetupWrapper();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.imageButtonSearchBrandsBack:
				onBackPressed();
				break;
		}
	}

	private void findBrands() {

		DialogFactory.showProgressDialog(this);

		// The field's whole current text is sent, so after a suggestion is picked the search uses
		// the text the selection put there.
		String searchStr = searchField.getText().toString();
		RestManager.getInstance()
				.getService(this, BrandsService.class)
				.findBrandsByTag(searchStr, true, selectedLocation.countryShortName, selectedLocation.getLocality(), new Callback<BrandsResponse>() {
					@Override
					public void success(final BrandsResponse brandsResponse, Response response) {
						DialogFactory.dismissProgressDialog();

						// Clearing before adding means a response with null data leaves an empty
						// list rather than the previous results.
						brands.clear();
						if (brandsResponse != null && brandsResponse.data != null) {
							brands.addAll(Arrays.asList(brandsResponse.data));
						}

						// Copies Id into BrandID on every result, the same step loadBrandById
						// takes, so both paths fill that field.
						for (Brand brand : brands) {
							brand.BrandID = brand.Id;
						}

						adapterBrands.notifyDataSetChanged();
					}

					@Override
					public void failure(RetrofitError error) {
						// On failure only the dialog closes; the list keeps its previous contents.
						DialogFactory.dismissProgressDialog();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Called by the adapter when a brand's follow control is toggled. The list is redrawn at once,
	 * and the brand is then reloaded from the server before the new state is saved. brands is null
	 * only before initViews has run.
	 */
	@Override
	public void onBrandFollowAction(int id, boolean toFollow) {

		adapterBrands.notifyDataSetChanged();
		if (brands != null) {
			loadBrandById(id, toFollow);
		}

	}

	/**
	 * Reloads one brand by id using the current latitude, longitude, country and English locality.
	 * It then follows or unfollows that brand in preferences and reports the change to analytics.
	 */
	private void loadBrandById(int BrandID, final boolean toFollow) {
		DialogFactory.showProgressDialog(this);

		RestManager.getInstance()
				.getService(this, BrandsService.class)
				.getBrandById(BrandID, selectedLocation.latitude, selectedLocation.longitude, selectedLocation.countryShortName, selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH), new Callback<BrandsResponse>() {
					@Override
					public void success(BrandsResponse brandsResponse, Response response) {
						DialogFactory.dismissProgressDialog();

						// Only the first brand of the response is used; the search passes through
						// this server lookup so the stored brand carries the current locality in
						// both languages. Like the search results, it copies Id into BrandID.
						final Brand brand = brandsResponse.data[0];
						brand.BrandID = brand.Id;
						brand.setLocality(selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));
						brand.setLocality_ar(selectedLocation.getLocalityAr());
						if (toFollow) {
							AppPreferences.followBrand(brand, true);
							if (brand != null) {
								// Events are key=value pairs joined by &, e.g.
								// event_type=follow_brand&brand_name=Acme&brand_id=7.
								String event_brandFollow = "event_type=follow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
								firebase.SendEventToServer(SearchBrandsActivity.this, event_brandFollow);
							}

						} else {
							AppPreferences.unfollowBrand(brand, true);
							if (brand != null) {
								String event_brandUnFollow = "event_type=unfollow_brand&brand_name=" + brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) + "&brand_id=" + brand.BrandID;
								firebase.SendEventToServer(SearchBrandsActivity.this, event_brandUnFollow);
							}

						}

						// Redraws again once the new follow state has been stored.
						adapterBrands.notifyDataSetChanged();
					}

					@Override
					public void failure(RetrofitError error) {
						DialogFactory.dismissProgressDialog();
					}
				});

	}

	/**
	 * Picking a suggestion puts its text into the field and closes the dropdown, both done by
	 * AutoCompleteTextView, and then searches with that text.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		findBrands();
		KeyboardUtil.hideSoftKeyboard(SearchBrandsActivity.this);

	}
}
