/*
 * Holds the SDK's configuration: the production flag, the layouts config, the authentication and
 * authorization adapters, the custom metrics attributes and the flag for the UI workflow config
 * fetch waiter. The nested Builder wraps one instance and forwards each chained call to the
 * matching setter on it. Every field is public, so callers can also assign it directly without
 * going through the setters.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class BelsarioOptions
{
    
    public boolean production;
    
    public LayoutsConfig layoutsConfig;

    public IAuthenticationAdapter authenticationAdapter;

    public IAuthorizationAdapter authorizationAdapter;

    public JSONObject customMetricsAttributes;

    public boolean uiWorkflowConfigFetchWaiterEnabled;

    /**
     * Both boolean flags start true, so a caller who sets nothing gets production mode with the
     * fetch waiter enabled, while every reference field stays null until it is set.
     */
    public BelsarioOptions()
    {
        production = true;
        uiWorkflowConfigFetchWaiterEnabled = true;
    }
    
    public void enableProduction(boolean production)
    {
        this.production = production;
    }
    
    public boolean isProduction()
    {
        return production;
    }
    
    public void setLayoutsConfig(@NonNull LayoutsConfig layoutsConfig)
    {
        this.layoutsConfig = layoutsConfig;
    }
    
    @Nullable
    public LayoutsConfig getLayoutsConfig()
    {
        return layoutsConfig;
    }

    public void setAuthenticationAdapter(@NonNull IAuthenticationAdapter authenticationAdapter)
    {
        this.authenticationAdapter = authenticationAdapter;
    }

    @Nullable
    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    public void setAuthorizationAdapter(@NonNull IAuthorizationAdapter authorizationAdapter)
    {
        this.authorizationAdapter = authorizationAdapter;
    }

    @Nullable
    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    public void setCustomMetricsAttributes(@NonNull JSONObject customMetricsAttributes)
    {
        this.customMetricsAttributes = customMetricsAttributes;
    }

    @Nullable
    public JSONObject getCustomMetricsAttributes()
    {
        return customMetricsAttributes;
    }

    public void enableUIWorkflowConfigFetchWaiter(boolean enabled)
    {
        uiWorkflowConfigFetchWaiterEnabled = enabled;
    }

    public boolean isUIWorkflowConfigFetchWaiterEnabled()
    {
        return uiWorkflowConfigFetchWaiterEnabled;
    }

    public static class Builder
    {
        /**
         * Created once in the Builder constructor; every builder method changes this single
         * instance rather than keeping its own state.
         */
        @NonNull
        public final BelsarioOptions options;
        
        public Builder()
        {
            options = new BelsarioOptions();
        }
        
        @NonNull
        public Builder enableProduction(boolean production)
        {
            options.enableProduction(production);
            return this;
        }
        
        @NonNull
        public Builder setLayoutsConfig(@NonNull LayoutsConfig layoutsConfig)
        {
            options.setLayoutsConfig(layoutsConfig);
            return this;
        }

        @NonNull
        public Builder setAuthenticationAdapter(@NonNull IAuthenticationAdapter authenticationAdapter)
        {
            options.setAuthenticationAdapter(authenticationAdapter);
            return this;
        }

        @NonNull
        public Builder setAuthorizationAdapter(@NonNull IAuthorizationAdapter authorizationAdapter)
        {
            options.setAuthorizationAdapter(authorizationAdapter);
            return this;
        }

        @NonNull
        public Builder setCustomMetricsAttributes(@NonNull JSONObject customMetricsAttributes)
        {
            options.setCustomMetricsAttributes(customMetricsAttributes);
            return this;
        }

        @NonNull
        public Builder enableUIWorkflowConfigFetchWaiter(boolean enabled)
        {
            options.enableUIWorkflowConfigFetchWaiter(enabled);
            return this;
        }
        
        @NonNull
        public BelsarioOptions build()
        {
            // Returns the same object the builder has been changing, not a copy, so builder calls
            // made after build still alter options already handed out.
            return options;
        }
    }
}
