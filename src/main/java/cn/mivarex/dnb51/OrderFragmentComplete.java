/*
 * Fetches one group of orders for the phone number that GetData returns, then lists them or shows
 * an empty view. onCreateView inflates the layout, initView binds the list and the empty view, and
 * initData posts the phone with state "3" to the order listing endpoint through OkHttp. The reply
 * comes back on a worker thread and is parsed with Gson into OrderBean. Its entries are copied
 * into Order items, and every view change is posted back with runOnUiThread. Once the adapter
 * exists, initListener adds a click handler that only logs the tapped order's id.
 */
package cn.mivarex.dnb51;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivarex.dnb51.adapter.OrderAdapter;
import cn.mivarex.dnb51.model.Order;
import cn.mivarex.dnb51.model.OrderBean;
import cn.mivarex.dnb51.utils.GetData;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OrderFragmentComplete extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    /**
     * Stays null until a successful reply builds it on the UI thread, so initListener can only run
     * after that assignment.
     */
    private OrderAdapter orderAdapter;
    /**
     * Empty view, made visible only when the parsed code is zero or below; nothing in this class
     * hides it again.
     */
    private TextView kong;


    /**
     * initView has to run before initData because the network callbacks write to recyclerView and
     * kong. A new request is sent each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.order_fragment_complete,viewGroup,false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        GetData getData = new GetData();
        OkHttpClient client = new OkHttpClient();
        // post方式提交的数据
        FormBody formBody = new FormBody.Builder()
                .add("phone", getData.phone(getContext()))
                .add("state", "3")
                .build();
        // 发送请求获取响应
        Request request = new Request.Builder()
                .url("https://www.service-host.example/app/Order/show")
                .post(formBody)
                .build();
        // enqueue returns at once and calls back on an OkHttp worker thread, which is why each
        // view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Read when the failure arrives; if the fragment has detached by then, the toast
                // is skipped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "网络错误，订单加载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // 获得从服务器返回来的数据
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // getActivity() is null once the user has left and the fragment is detached; then
                // nothing is shown.
                FragmentActivity activity = getActivity();
                // Any other status, such as 404 or 500, skips straight to close(): no toast and no
                // empty view, so the screen stays as inflated.
                if (response.code() == 200 && activity != null){
                    ResponseBody response_data = response.body();
                    if (response_data != null) {
                        // 创建Gson对象
                        Gson gson = new Gson();
                        // 将服务器返回的json转换成实体类
                        OrderBean orderBean = gson.fromJson(response_data.string(), OrderBean.class);
                        // A code above zero takes the list branch even when data is empty; zero or
                        // a negative code shows the empty view instead.
                        if (orderBean.code > 0) {
                            List<OrderBean.OrderData> data = orderBean.data;
                            List<Order> orderList = new ArrayList<>();
                            for (int i = 0;i<data.size();i++) {
                                // One visibility post is queued per order, so three orders run
                                // setVisibility three times. With an empty list the loop never
                                // runs and the list is not made visible.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }
                                });
                                Order order = new Order();
                                order.orderId = data.get(i).orderId;
                                order.device = data.get(i).device;
                                order.fault = data.get(i).fault;
                                // The server's map field becomes the order's address; the other
                                // fields copy across under the same names.
                                order.address = data.get(i).map;
                                order.appointment = data.get(i).appointment;
                                orderList.add(order);
                            }
                            // Queued after the loop, so the adapter receives the finished
                            // orderList and the worker thread no longer touches it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 创建布局管理器
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                    // 设置布局管理器
                                    recyclerView.setLayoutManager(layoutManager);
                                    // 设置适配器
                                    orderAdapter = new OrderAdapter(orderList);
                                    // Assigned in the same UI-thread run that calls initListener
                                    // next, so orderAdapter is set when the listener is attached.
                                    recyclerView.setAdapter(orderAdapter);
                                    // 设置点击事件
                                    initListener();
                                }
                            });
                        }else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kong.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
                // Reached after the non-200 case, a null body and both parsed branches alike. On
                // the success path, string() has already read the body.
                response.close();
            }
        });
    }

    /**
     * Depends on view being inflated first; both ids are looked up inside this fragment's own
     * layout.
     */
    private void initView() {
        recyclerView = view.findViewById(R.id.RecyclerView);
        kong = view.findViewById(R.id.kong);
    }

    /**
     * Valid only after orderAdapter is assigned. A tap here opens nothing and only writes the
     * order id to the log under the tag "tag".
     */
    private void initListener() {
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String orderId) {
                Log.i("tag",orderId);
            }
        });
    }
}
