/*
 * Feeds an autocomplete dropdown with tag suggestions fetched from the backend as the user types.
 * The Filter's performFiltering runs on a worker thread and calls findTags, which builds a URL for
 * the chosen TAG_TYPE, does a blocking HTTP GET and parses the JSON with Gson into Tag objects.
 * publishResults then runs on the UI thread, swaps resultList and notifies the dropdown. The
 * loader and the views to hide are toggled through runOnUiThread, so the context must be an
 * Activity. The urlConnection field is shared across searches so each new search can disconnect
 * the previous request.
 */
package com.dorbevo.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorbevo.app.persistence.AppPreferences;
import com.dorbevo.app.rest.data.locations.DorbevoLocation;
import com.dorbevo.app.rest.data.products.Product;
import com.dorbevo.app.rest.data.products.ProductsResponse;
import com.dorbevo.app.rest.data.tags.Tag;
import com.dorbevo.app.rest.data.tags.Tags;
import com.dorbevo.app.ui.custom.ProgressLoaderInfinite;
import com.dorbevo.kilshayapp.Dorbevo;
import com.dorbevo.kilshayapp.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagsAutocompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Selects both the endpoint and the response shape: BRANDS and ALL query the tags endpoint and
     * parse Tags, while PRODUCTS queries the products endpoint and maps each Product to a Tag.
     */
    public enum TAG_TYPE {PRODUCTS, BRANDS, ALL}

    ;

    private static final int MAX_RESULTS = 10;
    private Context mContext;
    private TAG_TYPE type;
    /**
     * Read once in the constructor, so every search uses the location saved when the adapter was
     * created.
     */
    private DorbevoLocation location;
    /**
     * Backs getCount, getItem and getView, and is replaced only by publishResults when a search
     * returns at least one match.
     */
    private List<Tag> resultList = new ArrayList<Tag>();

    /**
     * The last connection opened by findTags, kept so that the next search can disconnect it
     * before starting.
     */
    private HttpURLConnection urlConnection;
    private ProgressLoaderInfinite loader;
    /**
     * These are shown inversely to the loader: they become INVISIBLE while loading and VISIBLE
     * again afterwards.
     */
    private View[] viewsToHide;
    private String lang;

    /**
     * The context must be an Activity, because setLoaderVisibility casts it to post work to the UI
     * thread.
     */
    public TagsAutocompleteAdapter(Context context, TAG_TYPE type, String lang, ProgressLoaderInfinite loader, View... viewsToHide) {
        this.lang = lang;
        mContext = context;
        this.type = type;
        this.loader = loader;
        this.viewsToHide = viewsToHide;
        location = AppPreferences.getAppLocation();
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Tag getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and the layout is inflated only when none is given.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_view_autocomplete, parent, false);
        }
        TextView tv = (TextView) view.findViewById(R.id.textViewAutoComplete);
        tv.setText(getItem(position).Name);
        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint produces results with count 0, which takes the invalidate
                // branch in publishResults.
                if (constraint != null) {
                    List<Tag> tags = findTags(constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = tags;
                    filterResults.count = tags.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The loader is hidden on every publish, covering searches where findTags left it
                // visible after a failure.
                setLoaderVisibility(false);
                // With no matches, resultList keeps its previous items and the dropdown is only
                // invalidated.
                if (results != null && results.count > 0) {
                    resultList = (List<Tag>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private void setLoaderVisibility(final boolean visible) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loader != null) {
                    loader.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                if (viewsToHide != null && viewsToHide.length != 0) {
                    for (View v : viewsToHide) {
                        v.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The value goes in raw, and the whole URL is encoded later, so addParam("lang", "en") yields
     * "&lang=en".
     */
    private String addParam(String name, String value) {
        return "&" + name + "=" + value;
    }

    /**
     * Returns a new list each call: empty for input shorter than two characters or on any failure,
     * otherwise one Tag per result.
     */
    private List<Tag> findTags(String tagName) {
        List<Tag> resultList = new ArrayList<Tag>();

        // A previous request is cut off before anything else, so its stream stops delivering
        // results.
        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        // For example, "a" returns an empty list without any request, while "ab" starts a search.
        if (tagName.length() >= 2) {
            setLoaderVisibility(true);
            urlConnection = null;
            try {
                String url = "";
                if (type == TAG_TYPE.BRANDS) {
                    // "&OnlyBrand=true" is concatenated onto the locality value, which produces
                    // the same text as a separate parameter.
                    url = AppPreferences.getBaseUrl() + "/v2/api/tags/?id=" + Uri.encode(tagName) + addParam("CountryShortName", location.countryShortName) + addParam("locality", location.getLocality(Dorbevo.LANGUAGE.ENGLISH) + "&OnlyBrand=true");
                }
                if (type == TAG_TYPE.ALL) {
                    // The lang parameter is nested inside the locality argument in the same way,
                    // giving "...&locality=X&lang=Y".
                    url = AppPreferences.getBaseUrl() + "/v2/api/tags/?id=" + Uri.encode(tagName) + addParam("CountryShortName", location.countryShortName) + addParam("locality", location.getLocality(Dorbevo.LANGUAGE.ENGLISH) + addParam("lang", lang));
                }
                if (type == TAG_TYPE.PRODUCTS) {

                    // The replace turns the path into "/v2/api/Products/?id=", followed by the
                    // encoded tag text.
                    url = AppPreferences.getBaseUrl() + "/v2/api/Products/{id}".replace("{id}", "?id=") + Uri.encode(tagName) + addParam("CountryShortName", location.countryShortName) + addParam("locality", location.getLocality(Dorbevo.LANGUAGE.ENGLISH));
                }
                System.out.println(url);
                // The characters / : & = ? are left unescaped so the URL structure survives, while
                // the locality gets percent-encoded; % is left too, as the tag text is encoded
                // above.
                url = Uri.encode(url, "/:&=?%");
                System.out.println(url);
                URL _url = new URL(url);
                urlConnection = (HttpURLConnection) _url.openConnection();
                InputStream in = urlConnection.getInputStream();

                InputStreamReader isw = new InputStreamReader(in);

                // The response is read one character at a time until read returns -1, using the
                // platform default charset.
                int data = isw.read();
                String result = "";
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    result += current;
                }
                // Json response
                System.out.println(result);
                if (type == TAG_TYPE.ALL || type == TAG_TYPE.BRANDS) {
                    Gson gson = new Gson();
                    // A response without a data array makes Arrays.asList throw, and the catch
                    // below then returns the empty list.
                    Tags tags = gson.fromJson(result, Tags.class);
                    resultList.addAll(Arrays.asList(tags.data));
                }
                if (type == TAG_TYPE.PRODUCTS) {
                    Gson gson = new Gson();
                    ProductsResponse products = gson.fromJson(result, ProductsResponse.class);
                    if (products != null && products.data != null) {
                        // Adding the products found.
                        for (Product product : products.data) {
                            // Only Id and Name are copied, which is all getView shows.
                            Tag tag = new Tag();
                            tag.Id = product.Id;
                            tag.Name = product.Name;
                            resultList.add(tag);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // urlConnection is non-null only if openConnection succeeded; if it failed,
                // publishResults hides the loader later.
                if (urlConnection != null) {
                    setLoaderVisibility(false);
                    urlConnection.disconnect();
                }
            }
        } else {
            // Short input still disconnects the connection, which the check at the top already
            // disconnected if it was set.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            setLoaderVisibility(false);
        }
        return resultList;
    }

}
