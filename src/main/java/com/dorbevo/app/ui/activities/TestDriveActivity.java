/*
 * Shows a brand's test-drive request screen: it reads the brand id, logo URL and distance from the
 * launching intent, then chains two requests, first the brand by id and then that brand's
 * catalogs, under one progress dialog. Catalog thumbnails are then loaded one at a time into a
 * horizontal strip, each load callback starting the next through the shared index field. Tapping
 * the request button checks the four form fields. If any check fails, the fields are marked;
 * otherwise the form is posted with analytics events, and a result dialog follows. The brand field
 * must be filled by the first request before getCatalogs or sendData read it.
 */
package com.dorbevo.app.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevo.app.events.FireAnalytics;
import com.dorbevo.app.rest.RestManager;
import com.dorbevo.app.rest.data.brands.Brand;
import com.dorbevo.app.rest.data.brands.BrandsResponse;
import com.dorbevo.app.rest.data.catalog.Catalog;
import com.dorbevo.app.rest.data.catalog.Catalogs;
import com.dorbevo.app.rest.data.testdrive.TestDriveBody;
import com.dorbevo.app.rest.data.testdrive.TestDriveResponse;
import com.dorbevo.app.rest.services.BrandsService;
import com.dorbevo.app.rest.services.CatalogsService;
import com.dorbevo.app.rest.services.TestDriveService;
import com.dorbevo.app.rest.util.LangUtil;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.app.ui.dialog.DialogConfirmationFactory;
import com.dorbevo.app.ui.dialog.DialogFactory;
import com.dorbevo.app.ui.fragments.updated.CatalogClickListener;
import com.dorbevo.app.ui.util.AnimeUtil;
import com.dorbevo.app.ui.util.ConversionUtil;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TestDriveActivity extends BaseAppActivity implements CatalogClickListener {

	/**
	 * Intent extra keys for the catalog this request refers to; getCatalogs and sendData read the
	 * id with a default of -1, and the name is null when absent.
	 */
	public static final String KEY_CATALOG_ID = "key_catalog_id";
	public static final String KEY_CATALOG_NAME = "key_catalog_name";

	/**
	 * Form inputs; sendData, highlight and setColors each apply the same emptiness and
	 * email-format rules to them.
	 */
	private EditText name, email, phone, comment;
	private Button request;
	private ImageButton back;

	private ImageView brandLogo;
	private TextView brandName;
	private TextView brandDistance;
	/**
	 * Brand id from the "key_brand_id" extra; -1 marks it as missing and makes getData leave the
	 * screen.
	 */
	private int brandId;
	/**
	 * Catalogs of the brand, replaced on each successful catalog response; addCatalogView walks it
	 * by index and onCatalogClick reads it by position.
	 */
	private List<Catalog> catalogsData;

	private HorizontalScrollView catalogsScrollView;
	private LinearLayout catalogsLayout;

	/**
	 * Position in catalogsData of the next thumbnail to load; both Picasso callbacks advance it
	 * before loading the next one.
	 */
	private int index = 0;
	private Target catalogTarget;

	/**
	 * Set from the first element of the brand response; getCatalogs and sendData read its English
	 * name and BrandID for events.
	 */
	private Brand brand;

	private FireAnalytics firebase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_drive);
		firebase = new FireAnalytics(this);
		// getData writes to brandLogo and brandDistance, so it relies on initViews having bound
		// those views by this point.
		getData();
	}

	@Override
	protected void onFilterChanged() {
	}

	@NonNull
	@Override
	protected ActivitySetupWrapper initViews() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, selectedLang == Dorbevo.LANGUAGE.ARABIC);
		linearLayoutManager.setReverseLayout(selectedLang == Dorbevo.LANGUAGE.ARABIC);
		// Created here so the catalog callbacks and onCatalogClick have a list to work on.
		catalogsData = new ArrayList<>();

		catalogsScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewCatalogs);
		catalogsLayout     = (LinearLayout) findViewById(R.id.layoutCatalogs);
		brandLogo     = (ImageView) findViewById(R.id.imageViewBrandLogo);
		brandName     = (TextView) findViewById(R.id.textViewBrandName);
		brandDistance = (TextView) findViewById(R.id.textViewBrandDistance);
		email = (EditText) findViewById(R.id.editTextTestDriveEmail);
		name = (EditText) findViewById(R.id.editTextTestDriveName);
		phone = (EditText) findViewById(R.id.editTextTestDrivePhone);
		comment = (EditText) findViewById(R.id.editTextTestDriveComments);
		request = (Button) findViewById(R.id.buttonRequestTestDrive);
		// Both buttons route to this activity's onClick, which dispatches on view id.
		request.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.imageButtonTestDriveBack);
		back.setOnClickListener(this);

		// Disables both side menus and the default tap bar for this screen.
		ActivitySetupWrapper asw = new ActivitySetupWrapper();
		asw.hasRightMenu = false;
		asw.hasLeftMenu = false;
		asw.hasDefaultTapBar = false;
		return asw;
	}

	private void getData() {
		brandId = getIntent().getIntExtra("key_brand_id", -1);
		final String brandLogoUrl = getIntent().getStringExtra("key_brand_logo_url");
		// Without a brand id no request can be made, so a toast is shown and the screen is closed.
		if (brandId == -1) {
			Toast.makeText(this, "idNull!", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			if (!TextUtils.isEmpty(brandLogoUrl)) {
				// The logo bypasses Picasso's memory and disk caches, so it is fetched from the
				// network on each visit; the empty callback ignores both outcomes.
				Picasso.with(this)
						.load(brandLogoUrl)
						.memoryPolicy(MemoryPolicy.NO_CACHE)
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.into(brandLogo, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
							}
						});
			}

			final String distanceClosest = getIntent().getStringExtra("distance");
			// The distance is shown exactly as passed; an empty or absent extra leaves the
			// layout's text.
			if (!TextUtils.isEmpty(distanceClosest)) {
				brandDistance.setText(distanceClosest);
			}
			// This dialog spans both requests; it is dismissed only in getCatalogs' callbacks.
			DialogFactory.showProgressDialog(this);
			// The brand lookup sends the selected location's coordinates, short country code and
			// English locality along with the id.
			RestManager.getInstance().getService(this, BrandsService.class).getBrandById(
					brandId,
					selectedLocation.latitude,
					selectedLocation.longitude,
					selectedLocation.countryShortName,
					selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
					new retrofit.Callback<BrandsResponse>() {
						@Override
						public void success(BrandsResponse brandsResponse, Response response) {
							// Only the first element of the response array is used as the brand.
							String brandNameValue = brandsResponse.data[0].getBrandName(selectedLang);
							brand = brandsResponse.data[0];
							brandName.setText(brandNameValue);
							// Catalogs are requested only after brand is set, because getCatalogs
							// reads brand for its analytics events.
							getCatalogs();
						}

						@Override
						public void failure(RetrofitError error) {
							onBackPressed();
						}
					});
		}
	}

	private void getCatalogs() {
		final String catalogName = getIntent().getStringExtra(KEY_CATALOG_NAME);
		final int catalogID = getIntent().getIntExtra(KEY_CATALOG_ID, -1);
		Log.d("SSEvent", "------------------TestDrive: catalog ID: " +catalogID);
		Log.d("SSEvent", "------------------TestDrive: catalog Name: " +catalogName);

		// Builds an '&'-joined key=value string without encoding; a missing catalog name is
		// appended as "null" and a missing id as -1, e.g.
		// "event_type=test_drive&brand_name=...&brand_id=7&catalog_id=-1&catalog_name=null&locality=...".
		String event_test_drive = "event_type="+"test_drive"+
				"&"+"brand_name="+brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH) +
				"&"+"brand_id="+brand.BrandID+
				"&"+"catalog_id="+catalogID+
				"&"+"catalog_name="+catalogName+
				"&"+"locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);

		firebase.SendEventToServer(this, event_test_drive);

		Dorbevo.fb_analytics.EventLog("test_drive", "brand_name", brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH), "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

		// The catalog request is made only when a location is selected.
		if (selectedLocation != null) {
			RestManager.getInstance().getService(this, CatalogsService.class).getBrandCatalogs(
					brandId,
					selectedLocation.countryShortName,
					selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH),
					new retrofit.Callback<Catalogs>() {
						@Override
						public void success(Catalogs catalogs, Response response) {
							DialogFactory.dismissProgressDialog();
							// A null response, null data or empty array hides the strip; INVISIBLE
							// keeps its space in the layout.
							if (catalogs == null || catalogs.data == null || catalogs.data.length == 0) {
								catalogsScrollView.setVisibility(View.INVISIBLE);
							} else {
								// Clearing first makes a repeated response replace the list
								// instead of appending to it.
								catalogsData.clear();
								catalogsData.addAll(Arrays.asList(catalogs.data));
								catalogsScrollView.setVisibility(View.VISIBLE);
								addCatalogs();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							catalogsScrollView.setVisibility(View.INVISIBLE);
							DialogFactory.dismissProgressDialog();
						}
					});
		}
	}

	private void addCatalogs() {
		// In Arabic the strip is forced left-to-right, so thumbnails keep the list order from the
		// left edge.
		if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
			catalogsScrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			catalogsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			catalogsScrollView.invalidate();
			catalogsLayout.invalidate();
		}
		// Every thumbnail gets this height in pixels; widths are derived from it per image.
		final int height = (int) ConversionUtil.convertDpToPixel(154, this);
		addCatalogView(height);
	}

	// Adds catalog thumbnails one after another, each load callback moving on to the next one
	private void addCatalogView(final int height) {
		// The chain stops once index reaches the list size; since each callback increments and
		// recurses, images load one at a time in list order.
		if (index < catalogsData.size()) {
			final Catalog catalog = catalogsData.get(index);
			final View  catalogView  = LayoutInflater.from(this).inflate(R.layout.grid_item_catalog_image, catalogsLayout, false);
			final ImageView catalogImage = (ImageView) catalogView.findViewById(R.id.imageViewGridItemCatalog);
			final ProgressLoaderInfinite loader = (ProgressLoaderInfinite) catalogView.findViewById(R.id.loaderGridItemCatalog);

			// The item is added before its image arrives, so its loader shows in the strip while
			// the load runs.
			catalogsLayout.addView(catalogView);
			// Opens the catalog screen with the catalog id and "key_last_stop" set to true, the
			// same extras as onCatalogClick.
			catalogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent catalogDetail = new Intent(TestDriveActivity.this, CatalogActivity.class);
					catalogDetail.putExtra("key_catalog_bundle_id", catalog.CatalogID);
					catalogDetail.putExtra("key_last_stop", true);
					startActivity(catalogDetail);

					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

			// Thumbnail URL is ImagesPath plus the fixed suffix "1_t.jpg". Picasso holds Targets
			// weakly, so the one loading is kept in catalogTarget.
			Picasso.with(this)
					.load(catalog.ImagesPath + "1_t.jpg")
					.into(catalogTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							System.out.println("Size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
							RelativeLayout.LayoutParams params =
									(RelativeLayout.LayoutParams) catalogImage.getLayoutParams();
							params.height = height;
							// Width keeps the bitmap's aspect ratio with integer division: if
							// height is 308 px and the bitmap is 400x300, width is 308*400/300 =
							// 410.
							params.width  = height*bitmap.getWidth()/bitmap.getHeight();
							catalogImage.setLayoutParams(params);
							catalogImage.setScaleType(ImageView.ScaleType.FIT_XY);

							// The outer item gets the same size as the image so the strip entry
							// fits the picture exactly.
							LinearLayout.LayoutParams paramsLayout =
									(LinearLayout.LayoutParams) catalogView.getLayoutParams();
							paramsLayout.height = height;
							paramsLayout.width  = height*bitmap.getWidth()/bitmap.getHeight();
							catalogView.setLayoutParams(paramsLayout);
							catalogImage.setImageBitmap(bitmap);
							loader.setVisibility(View.GONE);
							// Incrementing before the recursive call is what moves the chain on;
							// without it the same catalog would load forever.
							index++;
							addCatalogView(height);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							// A failed image keeps its item in the strip with the loader hidden,
							// and the chain still continues.
							loader.setVisibility(View.GONE);
							index++;
							addCatalogView(height);
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back and request buttons are handled here; other ids fall through after the
		// base class's handling.
		switch (v.getId()) {
			case R.id.imageButtonTestDriveBack:
				onBackPressed();
				break;
			case R.id.buttonRequestTestDrive:
				sendData();
				break;
		}
	}

	boolean isEmailValid(CharSequence email) {
		// The whole string must match the platform's email pattern, not just contain one.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private void sendData() {
		// Every field is checked even after a failure, so one dialog covers all problems.
		boolean noErrors = true;
		if (TextUtils.isEmpty(name.getText().toString())) {
			noErrors = false;
		}

		if (TextUtils.isEmpty(email.getText().toString()) || !isEmailValid(email.getText().toString())) {
			noErrors = false;
		}

		if (TextUtils.isEmpty(phone.getText().toString())) {
			noErrors = false;
		}

		if (TextUtils.isEmpty(comment.getText().toString())) {
			noErrors = false;
		}
		if (!noErrors) {
			// After the user dismisses the dialog, setColors recolors each field by its current
			// state and highlight blinks the failing ones.
			new DialogConfirmationFactory(this)
					.withMessage(LangUtil.getString(this, R.attr.please_fill_all_fields))
					.withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
					.build(new DialogConfirmationFactory.DialogHandler() {
						@Override
						public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
							setColors();
							highlight();
						}
					});
		} else {
			final String catalogName = getIntent().getStringExtra(KEY_CATALOG_NAME);
			final int catalogID = getIntent().getIntExtra(KEY_CATALOG_ID, -1);
			// Argument order is email, phone, comment, name, brand id, catalog name; the catalog
			// name may be null.
			TestDriveBody body = new TestDriveBody(
					email.getText().toString(),
					phone.getText().toString(),
					comment.getText().toString(),
					name.getText().toString(),
					brandId,
					catalogName
			);

			DialogFactory.showProgressDialog(this);

			// Same '&'-joined format as in getCatalogs, now including the raw form contents.
			String event_test_drive = "event_type="+"test_drive_user_info"+
			 "&"+"brand_name="+brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH)+
			 "&"+"brand_id="+brand.BrandID+

			 "&"+"Comments="+comment.getText().toString()+
			 "&"+"email_Id="+email.getText().toString()+
			 "&"+"telephone="+phone.getText().toString()+
			 "&"+"user_name="+name.getText().toString()+

			 "&"+"catalog_id="+catalogID+
			 "&"+"catalog_name="+catalogName+

			 "&"+"locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);

			firebase.SendEventToServer(this, event_test_drive);

			Dorbevo.fb_analytics.EventLogTestDriveUser(comment.getText().toString(), email.getText().toString(), phone.getText().toString(), name.getText().toString(), brand.getBrandName(Dorbevo.LANGUAGE.ENGLISH), catalogName, selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

			// The progress dialog shown above is dismissed in both callbacks.
			RestManager.getInstance().getService(this, TestDriveService.class).get(body, new retrofit.Callback<TestDriveResponse>() {
				@Override
				public void success(TestDriveResponse testDriveResponse, Response response) {
					DialogFactory.dismissProgressDialog();
					// Fallback text used when the response carries no localized message.
					String message = "Success!";

					String event_test_drive = "event_type="+"test_drive_request_submitted"+
					"&"+"locality="+selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH);

					firebase.SendEventToServer(TestDriveActivity.this, event_test_drive);

					Dorbevo.fb_analytics.EventLog("test_drive_request_submitted", "locality", selectedLocation.getLocality(Dorbevo.LANGUAGE.ENGLISH));

					// The Arabic or English message is chosen by the selected language.
					if (testDriveResponse.data != null) {
						if (selectedLang == Dorbevo.LANGUAGE.ARABIC) {
							message = testDriveResponse.data.Ar;
						} else {
							message = testDriveResponse.data.En;
						}
					}
					new DialogConfirmationFactory(TestDriveActivity.this)
							.withMessage(message)
							.withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
							.build(new DialogConfirmationFactory.DialogHandler() {
								@Override
								public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
									// Acknowledging success leaves the screen.
									onBackPressed();
								}
							});
				}

				@Override
				public void failure(RetrofitError error) {
					DialogFactory.dismissProgressDialog();
					// On failure a generic message is shown and the empty handler keeps the form
					// filled, so the user can resend.
					new DialogConfirmationFactory(TestDriveActivity.this)
							.withMessage("Error")
							.withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
							.build(new DialogConfirmationFactory.DialogHandler() {
								@Override
								public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
								}
							});
				}
			});
		}
	}

	/**
	 * Blinks each field failing the sendData rules, passing 700 to AnimeUtil.blink.
	 */
	private void highlight() {
		if (TextUtils.isEmpty(name.getText().toString())) {
			AnimeUtil.blink(name, 700);
		}
		if (TextUtils.isEmpty(email.getText().toString()) || !isEmailValid(email.getText().toString())) {
			AnimeUtil.blink(email, 700);
		}
		if (TextUtils.isEmpty(phone.getText().toString())) {
			AnimeUtil.blink(phone, 700);
		}
		if (TextUtils.isEmpty(comment.getText().toString())) {
			AnimeUtil.blink(comment, 700);
		}
	}

	/**
	 * Failing fields get the red background and passing ones the gray one, so a corrected field
	 * loses its red mark on the next check.
	 */
	private void setColors() {
		if (TextUtils.isEmpty(name.getText().toString())) {
			name.setBackground(getResources().getDrawable(R.drawable.button_rounded_red_ef_25dp));
		} else {
			name.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray_ef_25dp));
		}
		if (TextUtils.isEmpty(phone.getText().toString())) {
			phone.setBackground(getResources().getDrawable(R.drawable.button_rounded_red_ef_25dp));
		} else {
			phone.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray_ef_25dp));
		}
		if (TextUtils.isEmpty(comment.getText().toString())) {
			comment.setBackground(getResources().getDrawable(R.drawable.button_rounded_red_ef_25dp));
		} else {
			comment.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray_ef_25dp));
		}
		if (TextUtils.isEmpty(email.getText().toString()) || !isEmailValid(email.getText().toString())) {
			email.setBackground(getResources().getDrawable(R.drawable.button_rounded_red_ef_25dp));
		} else {
			email.setBackground(getResources().getDrawable(R.drawable.button_rounded_gray_ef_25dp));
		}
	}

	@Override
	public void onCatalogClick(int position) {
		final Intent catalogDetailIntent = new Intent(this, CatalogActivity.class);
		catalogDetailIntent.putExtra("key_catalog_bundle_id", catalogsData.get(position).CatalogID);
		catalogDetailIntent.putExtra("key_last_stop", true);
		startActivity(catalogDetailIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slide animations run in the opposite direction to the forward transitions used when
		// opening a catalog.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
