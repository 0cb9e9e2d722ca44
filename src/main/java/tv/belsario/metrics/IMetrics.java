package tv.belsario.metrics;

/** Where metrics events go. */
public interface IMetrics {

    void log(MetricsEvent event, MetricsProperties properties);
}
